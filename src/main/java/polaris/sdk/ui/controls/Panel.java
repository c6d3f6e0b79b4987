package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Container with an optional glass body. By default children stay where their owners put them;
 * COLUMN stacks the visible ones inside the padding.
 */
public class Panel extends Widget {
    public enum Layout { NONE, COLUMN }
    protected boolean glass=true;
    protected float padding=8, gap=12;
    private Layout layout=Layout.NONE;
    private boolean draggable, dragging;
    private float grabX, grabY;
    public Panel(){clipChildren=true;}

    public Panel glass(boolean value){glass=value;return this;}
    public Panel padding(float value){padding=value;return this;}
    public Panel gap(float value){gap=value;return this;}
    public Panel layout(Layout value){layout=value==null?Layout.NONE:value;return this;}
    public Panel draggable(boolean value){draggable=value;return this;}

    /**
     * COLUMN keeps each child's height and stretches it to the width inside the padding. With
     * padding 16, gap 0 and w 500, children of 40 and 60 land at y 16 and 56, 468 wide.
     */
    @Override protected void layoutChildren(){
        if(layout!=Layout.COLUMN)return;
        float y=padding,width=Math.max(0,w-padding*2);
        for(Widget child:children) if(child.visible()){child.bounds(padding,y,width,child.height());y+=child.height()+gap;}
    }
    @Override protected float contentClipRadius(){return glass?theme().panelRadius:0;}
    @Override protected void paint(Painter g){
        float drag=motion("drag",dragging?1:0);
        if(glass)glassPart(g,ax,ay,w,h,theme().panelRadius,.075f*drag,theme().accent,.66f*drag,theme().blur);
    }
    /**
     * A draggable panel follows the pointer from a press on its blank area (or a forwarded press
     * from a DragBar) until release; Ui keeps sending the moves after the pointer leaves it. It
     * stays inside its parent, or inside the window when it is an overlay.
     */
    @Override public void event(UiEvent e){
        if(draggable&&e.type==UiEvent.Type.DOWN&&e.button==1){dragging=true;beginPositionDrag();grabX=e.x-x;grabY=e.y-y;e.handled=true;}
        else if(dragging&&e.type==UiEvent.Type.MOVE){
            float areaW=parent!=null?parent.width():ui!=null?ui.width():Float.MAX_VALUE,areaH=parent!=null?parent.height():ui!=null?ui.height():Float.MAX_VALUE;
            bounds(Math.max(0,Math.min(areaW-w,e.x-grabX)),Math.max(0,Math.min(areaH-h,e.y-grabY)),w,h);e.handled=true;
        }
        if(e.type==UiEvent.Type.UP||e.type==UiEvent.Type.BLUR)dragging=false;
        super.event(e);
    }
}
