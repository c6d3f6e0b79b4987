package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;

/**
 * Multi-line TextField: Enter inserts a line break, Ctrl+Enter submits. Lines do not wrap; the
 * caret's line scrolls sideways as in TextField, and the lines scroll up and down with the wheel.
 */
public class TextArea extends TextField {
    private static final float PAD=9;
    protected float scrollY;
    /** The caret and text the last paint brought into view; only a change scrolls again. */
    private int shownCaret=-1;
    private String shownText;

    public TextArea(){this("");}
    public TextArea(String initial){super(initial);h=96;}

    /** NativePainter advances a '\n' by size+5, so lines are spaced the same. */
    protected float lineHeight(){return theme().fontSize+5;}
    /** Start of the line holding index: in "ab\ncd", index 4 gives 3. */
    protected int lineStart(int index){return text.lastIndexOf('\n',index-1)+1;}
    protected int lineEnd(int index){int end=text.indexOf('\n',index);return end<0?text.length():end;}
    private int lineOf(int index){int n=0;for(int i=0;i<index;i++)if(text.charAt(i)=='\n')n++;return n;}
    private float maxScrollY(){return Math.max(0,(lineOf(text.length())+1)*lineHeight()-(h-PAD*2));}
    /** The caret index under a point; above the first line it is the first line, below the last the last. */
    @Override protected int indexAt(float x,float y){
        int line=(int)Math.floor((y-ay-PAD+scrollY)/lineHeight()),start=0;
        for(int n=0;n<line;n++){int end=text.indexOf('\n',start);if(end<0)break;start=end+1;}
        return nearest(start,lineEnd(start),x-textOriginX());
    }

    @Override public void event(UiEvent e){
        if(!enabled||!visible)return;
        // The wheel is handled only while the lines can move, so at either end the page scrolls.
        if(e.type==UiEvent.Type.WHEEL){
            float next=Math.max(0,Math.min(maxScrollY(),scrollY+e.wheel*lineHeight()*2));
            if(next!=scrollY){scrollY=next;e.handled=true;}
        }
        else super.event(e);
    }
    /**
     * Adds to TextField's keys: Enter (with Ctrl it submits), Up and Down a line at the nearest x,
     * and Home and End of the line (with Ctrl, of the text).
     */
    @Override protected void key(UiEvent e){
        int start=lineStart(caret);
        if(e.key==KeyEvent.VK_ENTER){if(e.ctrl())submit();else insert("\n");}
        else if(e.key==KeyEvent.VK_UP||e.key==KeyEvent.VK_DOWN){
            float x=measure(text.substring(start,caret));int end=lineEnd(caret);
            if(e.key==KeyEvent.VK_UP)moveCaret(start==0?0:nearest(lineStart(start-1),start-1,x),e.shift());
            else moveCaret(end==text.length()?end:nearest(end+1,lineEnd(end+1),x),e.shift());
        }
        else if((e.key==KeyEvent.VK_HOME||e.key==KeyEvent.VK_END)&&!e.ctrl())moveCaret(e.key==KeyEvent.VK_HOME?start:lineEnd(caret),e.shift());
        else{super.key(e);return;}
        e.handled=true;
    }

    /**
     * Line by line: the selection, then the text with the IME composition spliced in at the caret
     * and underlined, then the caret. A selection that runs past a line end shows a short stub.
     */
    @Override protected void paintText(Painter g){
        metrics=g;caret=Math.min(caret,text.length());anchor=Math.min(anchor,text.length());
        float size=theme().fontSize,line=lineHeight(),room=Math.max(0,w-textInsetLeft()-textInsetRight());
        String composing=composition();int start=lineStart(caret),end=lineEnd(caret),row=lineOf(caret);
        String before=text.substring(start,caret);float caretX=measure(before+composing);
        if(caretX-scrollX>room)scrollX=caretX-room;
        if(caretX<scrollX)scrollX=caretX;
        scrollX=Math.max(0,Math.min(scrollX,Math.max(0,measure(text.substring(start,end)+composing)-room)));
        // Up and down follow the caret only when it or the text changed, so the wheel can move it out of view.
        if(caret!=shownCaret||!text.equals(shownText)){
            float top=row*line,view=h-PAD*2;
            if(top<scrollY)scrollY=top;else if(top+line>scrollY+view)scrollY=top+line-view;
            shownCaret=caret;shownText=text;
        }
        scrollY=Math.max(0,Math.min(scrollY,maxScrollY()));
        float origin=textOriginX(),top=ay+PAD-scrollY;int from=selectionStart(),to=selectionEnd();
        g.clip(textClip());
        int n=0;
        for(int s=0;s<=text.length();n++){
            int e=lineEnd(s);float y=top+n*line;
            if(y+line>=ay&&y<=ay+h){
                int a=Math.max(from,s),b=Math.min(to,e);
                if(from<to&&a<=b&&(a<b||to>e))g.fill(origin+measure(text.substring(s,a)),y-3,measure(text.substring(a,b))+(to>e?size*.4f:0),size+6,3,Theme.alpha(theme().accent,.3f));
                String shown=s==start?before+composing+text.substring(caret,e):text.substring(s,e);
                g.text(shown,origin,y,size,ink());
            }
            s=e+1;
        }
        if(text.isEmpty()&&composing.isEmpty())g.text(placeholder,origin,top,size,theme().muted);
        float caretY=top+row*line;
        if(!composing.isEmpty()){float x=origin+measure(before);g.line(x,caretY+size+2,x+measure(composing),caretY+size+2,1,ink());}
        if(showCaret())g.fill(origin+caretX,caretY-2,1.5f,size+4,.75f,ink());
        g.clip(clip);
    }
}
