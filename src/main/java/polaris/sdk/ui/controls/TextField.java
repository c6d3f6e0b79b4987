package polaris.sdk.ui.controls;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Rect;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Single-line text editor on Widget.text: caret, selection, clipboard, undo/redo and the IME
 * composition drawn at the caret. Indices are UTF-16 positions into text.
 */
public class TextField extends Widget {
    /**
     * Used when the system clipboard is unavailable, as on a headless machine.
     */
    private static String localClipboard="";
    protected String placeholder="";
    protected float scrollX;
    protected Painter metrics;
    protected boolean selecting, readOnly;
    /**
     * The selection runs between anchor and caret; they are equal when nothing is selected.
     */
    protected int caret, anchor;
    protected int maxLength=Integer.MAX_VALUE;
    private Consumer<Widget> submit;
    private final Deque<Edit> undo=new ArrayDeque<>(), redo=new ArrayDeque<>();

    public TextField(){this("");}
    public TextField(String initial){super(initial);focusable=true;w=240;h=38;caret=anchor=text.length();}

    public String value(){return text;}
    public TextField value(String value){text(value);caret=anchor=text.length();return this;}
    public int caret(){return caret;}
    public void placeholder(String value){placeholder=value==null?"":value;}
    /** Caps what the user can insert, counted in code points. */
    public void maxLength(int value){maxLength=Math.max(0,value);}
    public TextField onSubmit(Consumer<Widget> action){submit=action;return this;}
    public void selectAll(){anchor=0;caret=text.length();}

    protected int selectionStart(){return Math.min(anchor,caret);}
    protected int selectionEnd(){return Math.max(anchor,caret);}
    /** What is drawn and measured; PasswordField masks it. It has one char per char of text. */
    protected String display(){return text;}
    protected float measure(String value){
        // Before the first paint there is no painter; 0.55 em per char is a close estimate.
        float size=theme().fontSize;
        return metrics!=null?metrics.textWidth(value,size):value.length()*size*.55f;
    }
    protected float textInsetLeft(){return 12;}
    protected float textInsetRight(){return 12;}
    protected float textOriginX(){return ax+textInsetLeft()-scrollX;}
    protected Rect textClip(){return new Rect(ax+textInsetLeft(),ay+4,Math.max(0,w-textInsetLeft()-textInsetRight()),Math.max(0,h-8)).intersect(clip);}
    protected boolean showCaret(){return focused();}
    protected String composition(){return focused()&&ui!=null&&ui.composition!=null?ui.composition:"";}

    /** The caret index from start to end whose x, measured from start, lies nearest to x. */
    protected int nearest(int start,int end,float x){
        String shown=display();int best=start;float distance=Float.MAX_VALUE;
        for(int i=start;i<=end;i=i<end?shown.offsetByCodePoints(i,1):i+1){
            float d=Math.abs(measure(shown.substring(start,i))-x);
            if(d<distance){distance=d;best=i;}
        }
        return best;
    }
    /** The caret index under a point; a single line, so only x counts. */
    protected int indexAt(float x,float y){return nearest(0,display().length(),x-textOriginX());}

    /** Replaces the selection with value as one undoable edit; maxLength cuts what does not fit. */
    protected void insert(String value){
        if(readOnly||value==null)return;
        int start=selectionStart(),end=selectionEnd();
        int room=maxLength-(text.codePointCount(0,text.length())-text.codePointCount(start,end));
        if(room<=0&&start==end)return;
        int count=value.codePointCount(0,value.length());
        if(count>Math.max(0,room))value=value.substring(0,value.offsetByCodePoints(0,Math.max(0,room)));
        replace(start,end,value);
    }
    protected void replace(int start,int end,String value){
        if(readOnly||(start==end&&value.isEmpty()))return;
        undo.push(new Edit(text,caret,anchor));redo.clear();
        text=text.substring(0,start)+value+text.substring(end);caret=anchor=start+value.length();
        changed();
    }
    private void restore(Deque<Edit> from,Deque<Edit> to){
        if(readOnly||from.isEmpty())return;
        to.push(new Edit(text,caret,anchor));Edit edit=from.pop();
        text=edit.text;caret=edit.caret;anchor=edit.anchor;changed();
    }
    private int step(int index,int direction){
        if(direction<0)return index>0?text.offsetByCodePoints(index,-1):0;
        return index<text.length()?text.offsetByCodePoints(index,1):text.length();
    }
    protected void copy(){
        String value=text.substring(selectionStart(),selectionEnd());if(value.isEmpty())return;localClipboard=value;
        try{Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(value),null);}catch(Throwable ignored){}
    }
    protected String paste(){
        try{return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);}
        catch(Throwable ignored){return localClipboard;}
    }
    /** Moves the caret; with extend the anchor stays, so the selection grows or shrinks. */
    protected void moveCaret(int index,boolean extend){caret=Math.max(0,Math.min(text.length(),index));if(!extend)anchor=caret;}
    protected void submit(){if(submit!=null)submit.accept(this);}

    @Override public void event(UiEvent e){
        if(!enabled||!visible)return;
        // text(String) may have shortened the text behind the caret's back.
        caret=Math.min(caret,text.length());anchor=Math.min(anchor,text.length());
        switch(e.type){
            case DOWN->{
                if(e.button!=1)return;
                // A double click selects everything; Shift+click extends the selection.
                if(e.clicks>=2){selectAll();selecting=false;}
                else{moveCaret(indexAt(e.x,e.y),e.shift());selecting=true;}
                e.handled=true;
            }
            case MOVE->{if(selecting){moveCaret(indexAt(e.x,e.y),true);e.handled=true;}}
            case UP,BLUR->selecting=false;
            case TEXT->{insert(e.text);e.handled=true;}
            case KEY->key(e);
            default->{}
        }
    }
    /**
     * Space and letters arrive as TEXT, so keys not named here are left unhandled.
     */
    protected void key(UiEvent e){
        int start=selectionStart(),end=selectionEnd();boolean ctrl=e.ctrl();
        if(ctrl&&e.key==KeyEvent.VK_A)selectAll();
        else if(ctrl&&e.key==KeyEvent.VK_C)copy();
        else if(ctrl&&e.key==KeyEvent.VK_X){copy();replace(start,end,"");}
        else if(ctrl&&e.key==KeyEvent.VK_V)insert(paste());
        else if(ctrl&&e.key==KeyEvent.VK_Z)restore(undo,redo);
        else if(ctrl&&e.key==KeyEvent.VK_Y)restore(redo,undo);
        else if(e.key==KeyEvent.VK_BACK_SPACE)replace(start==end?step(caret,-1):start,end,"");
        else if(e.key==KeyEvent.VK_DELETE)replace(start,start==end?step(caret,1):end,"");
        // Without Shift an arrow first collapses a selection to its edge.
        else if(e.key==KeyEvent.VK_LEFT)moveCaret(start!=end&&!e.shift()?start:step(caret,-1),e.shift());
        else if(e.key==KeyEvent.VK_RIGHT)moveCaret(start!=end&&!e.shift()?end:step(caret,1),e.shift());
        else if(e.key==KeyEvent.VK_HOME)moveCaret(0,e.shift());
        else if(e.key==KeyEvent.VK_END)moveCaret(text.length(),e.shift());
        else if(e.key==KeyEvent.VK_ENTER)submit();
        else return;
        e.handled=true;
    }
    @Override public void resetPress(){super.resetPress();selecting=false;}

    @Override protected void paint(Painter g){metrics=g;surface(g);paintText(g);g.clip(clip);}
    /**
     * Draws the selection, the text (or the placeholder) with the IME composition spliced in at
     * the caret and underlined, then the caret. The scroll keeps the caret inside the text clip.
     */
    protected void paintText(Painter g){
        metrics=g;caret=Math.min(caret,text.length());anchor=Math.min(anchor,text.length());
        float size=theme().fontSize,top=ay+(h-size)/2;String shown=display(),composing=composition();
        String before=shown.substring(0,caret),line=before+composing+shown.substring(caret);
        float room=Math.max(0,w-textInsetLeft()-textInsetRight()),caretX=measure(before+composing);
        if(caretX-scrollX>room)scrollX=caretX-room;
        if(caretX<scrollX)scrollX=caretX;
        scrollX=Math.max(0,Math.min(scrollX,Math.max(0,measure(line)-room)));
        float origin=textOriginX();
        g.clip(textClip());
        if(anchor!=caret){
            float from=origin+measure(shown.substring(0,selectionStart()));
            g.fill(from,top-3,measure(shown.substring(selectionStart(),selectionEnd())),size+6,3,Theme.alpha(theme().accent,.3f));
        }
        if(line.isEmpty())g.text(placeholder,origin,top,size,theme().muted);
        else g.text(line,origin,top,size,ink());
        if(!composing.isEmpty()){float x=origin+measure(before);g.line(x,top+size+2,x+measure(composing),top+size+2,1,ink());}
        if(showCaret())g.fill(origin+caretX,top-2,1.5f,size+4,.75f,ink());
        g.clip(clip);
    }

    private static final class Edit{final String text;final int caret,anchor;Edit(String text,int caret,int anchor){this.text=text;this.caret=caret;this.anchor=anchor;}}
}
