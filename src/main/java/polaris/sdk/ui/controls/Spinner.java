/*
 * Number field with a minus area on the left and a plus area on the right, each sideWidth wide,
 * and the value text centred between them. Button presses and the up/down keys step the value
 * within [min, max] and flash a brief press pulse. When the number changes while it is not being
 * edited, the old and new text slide past each other and cross-fade over 0.16 seconds. A click in
 * the text area or any typing sets editing, which cancels that animation and shows the caret.
 */
package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;

import polaris.sdk.ui.MotionValue;
import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Rect;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;

/**
 * Number field with minus and plus stepper buttons on either side of the value;
 * the button glyphs react to hover and press.
 */
public class Spinner extends NumberField {
    /**
     * painted enables the value animation only after the first paint.
     */
    private boolean framed, editing, painted;
    /**
     * -1 for minus, 1 for plus, 0 for none; set only when that part could step at press time.
     */
    private int heldPart;
    /**
     * Clock time until which a button is drawn pressed, so keyboard and click steps flash briefly.
     */
    private double minusPulse, plusPulse;
    /**
     * Start time of the slide animation, or -1 when none is running.
     */
    private double valueStart=-1;
    private String outgoing;
    /**
     * 1 when the value rose, -1 when it fell; this sets which way the texts slide.
     */
    private int direction=1;

    public Spinner(){this(0);}
    public Spinner(double initial){
        super(initial);
        w=180;h=38;decimals(0);
        // Starts both buttons unpressed without easing in from another value.
        snapMotion("minusPress",0);snapMotion("plusPress",0);
    }

    public Spinner framed(boolean value){framed=value;return this;}
    public boolean framed(){return framed;}
    @Override public Spinner number(double value){
        String oldText=text;double oldNumber=number();super.number(value);
        // Compares lastValid after the update with the previous number to choose the slide
        // direction.
        if(painted&&!editing&&oldText!=null&&!oldText.equals(text)){outgoing=oldText;valueStart=clock();direction=lastValid>=oldNumber?1:-1;}
        return this;
    }
    @Override public Spinner range(double lower,double upper){super.range(lower,upper);return this;}
    @Override public Spinner step(double value){super.step(value);return this;}
    @Override public Spinner decimals(int value){super.decimals(value);return this;}

    /**
     * A quarter of the width beyond 40, kept within 0 to 12; w 180 gives 12.
     */
    private float innerGap(){return Math.min(12,Math.max(0,(w-40)/4));}
    /**
     * At most 36 and h, and at most half of what remains after the gaps and 28 pixels for text; w
     * 180, h 38 gives 36.
     */
    private float sideWidth(){return Math.min(Math.min(36,h),Math.max(0,(w-innerGap()*2-28)/2));}
    private float actionX(int part){return part<0?ax:ax+w-sideWidth();}
    /**
     * A side is available only when editable and the value is not already at that side's bound.
     */
    private boolean available(int part){return enabled&&!readOnly&&(part<0?number()>min:number()<max);}
    private int actionAt(float x,float y){
        // Returns -1 over the minus area, 1 over the plus area, and 0 elsewhere or outside.
        if(!contains(x,y))return 0;if(x<ax+sideWidth())return -1;if(x>=ax+w-sideWidth())return 1;return 0;
    }

    @Override protected float textInsetLeft(){return sideWidth()+innerGap();}
    /**
     * Equal insets keep the text centred between the buttons.
     */
    @Override protected float textInsetRight(){return textInsetLeft();}
    @Override protected float textOriginX(){
        float availableWidth=Math.max(0,w-textInsetLeft()-textInsetRight());
        // Centres text that fits; wider text starts at the left inset and scrolls by scrollX.
        return ax+textInsetLeft()+Math.max(0,(availableWidth-measure(text))/2)-scrollX;
    }
    @Override protected Rect textClip(){
        // Leaves 4 pixels above and below the text area.
        return new Rect(ax+textInsetLeft(),ay+4,Math.max(0,w-textInsetLeft()-textInsetRight()),Math.max(0,h-8)).intersect(clip);
    }
    /**
     * The caret shows only while editing, or when keyboard mode is on.
     */
    @Override protected boolean showCaret(){return focused()&&(editing||ui!=null&&ui.keyboardMode());}

    private void changeBy(int part){
        // Stepping ends editing, so the number() override below animates the change.
        if(!available(part))return;editing=false;selecting=false;
        if(part<0)minusPulse=clock()+.105;else plusPulse=clock()+.105;
        // Clamps to the range and reports a change only when the number differs.
        double old=number();number(Math.max(min,Math.min(max,old+part*step)));if(number()!=old)changed();
    }

    @Override public void event(UiEvent event){
        // Disabled or hidden spinners ignore every event.
        if(!enabled||!visible)return;
        if(event.type==UiEvent.Type.DOWN&&event.button==1){
            int part=actionAt(event.x,event.y);
            // A button press steps at once and returns, so the text field never receives it.
            if(part!=0){heldPart=available(part)?part:0;selecting=false;editing=false;changeBy(part);event.handled=true;return;}
            // A press in the text area starts editing and drops any running slide, then falls
            // through to the text field.
            editing=true;outgoing=null;valueStart=-1;
        }
        // Moves and the release during a button hold are swallowed.
        if(event.type==UiEvent.Type.MOVE&&heldPart!=0){event.handled=true;return;}
        if(event.type==UiEvent.Type.UP&&event.button==1&&heldPart!=0){heldPart=0;selecting=false;event.handled=true;return;}
        // Up and down step the value instead of reaching the text field.
        if(event.type==UiEvent.Type.KEY&&(event.key==KeyEvent.VK_UP||event.key==KeyEvent.VK_DOWN)){
            changeBy(event.key==KeyEvent.VK_UP?1:-1);event.handled=true;return;
        }
        if(event.type==UiEvent.Type.TEXT||event.type==UiEvent.Type.KEY){
            editing=true;outgoing=null;valueStart=-1;
        }
        // Clears the hold and forwards the blur to the text field only when editing was active.
        if(event.type==UiEvent.Type.BLUR){heldPart=0;selecting=false;if(editing)super.event(event);editing=false;return;}
        super.event(event);
    }

    @Override public void resetPress(){super.resetPress();heldPart=0;plusPulse=0;minusPulse=0;selecting=false;}

    @Override protected void paint(Painter g){
        metrics=g;painted=true;
        if(framed)surface(g);
        // Reduced motion skips the slide and draws the text directly.
        if(outgoing!=null&&!editing&&!theme().reducedMotion){
            float p=MotionValue.clamp((float)((clock()-valueStart)/0.16));
            if(p<1){
                // Cubic ease-out. Travel is at most 9 pixels or 22% of the height. The old text
                // moves by -direction*travel and fades out while the new text settles from the
                // opposite side.
                float eased=1-(float)Math.pow(1-p,3);float travel=Math.min(9,h*.22f);
                g.clip(textClip());
                drawValue(g,outgoing,-direction*travel*eased,1-eased);
                drawValue(g,text,direction*travel*(1-eased),eased);
                g.clip(clip);
            }else{outgoing=null;paintText(g);}
        }else{outgoing=null;paintText(g);}
        // The buttons are clipped to the widget's own bounds.
        g.clip(rect().intersect(clip));paintAction(g,-1);paintAction(g,1);g.clip(clip);
    }
    private void drawValue(Painter g,String value,float offset,float alpha){
        Rect r=textClip();
        // Draws 14-point text centred in the text clip with the given opacity.
        g.text(value,r.x+Math.max(0,(r.w-g.textWidth(value,14))/2),ay+(h-14)/2+offset,14,Theme.alpha(ink(),alpha));
    }
    private void paintAction(Painter g,int part){
        // A held button looks pressed only while the pointer is still over it.
        boolean pointerPart=heldPart==part;if(ui!=null&&pointerPart)pointerPart=actionAt(ui.pointerX(),ui.pointerY())==part;
        // Press eases toward 1 while held over, or while the step pulse is still running.
        float press=motion(part<0?"minusPress":"plusPress",pointerPart||clock()<(part<0?minusPulse:plusPulse)?1:0,39,.63f);
        float hover=motion(part<0?"minusHover":"plusHover",ui!=null&&actionAt(ui.pointerX(),ui.pointerY())==part&&available(part)?1:0,26,.96f);
        // Shrinks by up to 20% with press and grows 3.5% with hover, kept within 0.72 to 1.06.
        float scale=Math.max(.72f,Math.min(1.06f,1-.2f*press+.035f*hover));
        float x=actionX(part)+sideWidth()/2,y=ay+h/2f;
        float radius=Math.min(5.5f,Math.max(0,sideWidth()/2-3))*scale;
        int base=Theme.mix(theme().muted,ink(),.65f+.35f*MotionValue.clamp(hover));
        // Hover shifts the color from muted toward ink; an unavailable button is drawn at 30%
        // opacity.
        int color=Theme.alpha(base,available(part)?1:.30f);
        g.line(x-radius,y,x+radius,y,1.5f*scale,color);
        // Both buttons draw the horizontal stroke; plus adds the vertical stroke.
        if(part>0)g.line(x,y-radius,x,y+radius,1.5f*scale,color);
    }
}
