package polaris.sdk.ui.controls;

import java.util.function.Consumer;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Ui;

/**
 * Modal question with confirm and cancel buttons. Either button closes the box first and then
 * reports true (confirm) or false to the callback, which may be null. Confirm is added first, so
 * it takes the focus and Enter confirms.
 */
public class MessageBox extends Modal {
    protected final String message;
    private final Consumer<Boolean> result;
    private boolean answered;
    public MessageBox(String title,String message,Consumer<Boolean> onResult){
        super(title);this.message=message==null?"":message;result=onResult;w=420;h=220;
        Button confirm=new Button("确定").primary(true),cancel=new Button("取消");
        confirm.bounds(w-132,h-60,110,38);cancel.bounds(w-254,h-60,110,38);
        confirm.onClick(b->answer(true));cancel.onClick(b->answer(false));
        add(confirm);add(cancel);
    }
    private void answer(boolean value){if(answered)return;answered=true;close();if(result!=null)result.accept(value);}
    /**
     * Escape closes the box without telling it; that counts as cancel. The report is posted, so
     * it runs after Ui.close has finished restoring the focus.
     */
    @Override public void attach(Ui value){
        Ui old=ui;super.attach(value);
        if(value!=null)answered=false;
        else if(old!=null&&!answered){answered=true;if(result!=null)old.post(()->result.accept(false));}
    }
    /** Wraps the message by characters to the width inside the 22 px margins. */
    @Override protected void paint(Painter g){
        super.paint(g);
        float size=theme().fontSize,y=ay+74;String line="";
        for(int i=0;i<message.length();){
            int c=message.codePointAt(i);i+=Character.charCount(c);String ch=new String(Character.toChars(c)),next=line+ch;
            if(c=='\n'||(!line.isEmpty()&&g.textWidth(next,size)>w-44)){g.text(line,ax+22,y,size,theme().text);y+=size+6;line=c=='\n'?"":ch;}
            else line=next;
        }
        g.text(line,ax+22,y,size,theme().text);
    }
}
