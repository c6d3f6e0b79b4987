/*
 * Keeps one root panel plus a stack of popups and dialogs, and routes pointer and key input to
 * them while tracking focus, hover and pointer capture. Mutating calls must run on the thread that
 * built the Ui; other threads queue work with post, which render drains after setting the frame
 * time. render then resizes and lays out, and draws the root, fading copies of closed overlays,
 * open overlays with an entrance animation, notifications and a hover tooltip, in that order.
 * Overlays are searched and hit-tested from the top of the stack down.
 */
package polaris.sdk.ui;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import polaris.sdk.ui.controls.Accordion;
import polaris.sdk.ui.controls.Dialog;
import polaris.sdk.ui.controls.KeyBindingField;
import polaris.sdk.ui.controls.Panel;
import polaris.sdk.ui.controls.ScrollPane;

/** Retained UI root with layout, focus, overlays, notifications and motion. */
public final class Ui {
    /**
     * The constructing thread is the owner; assertThread compares the current thread against it.
     */
    private final Thread owner=Thread.currentThread(); private Theme theme=Theme.dark();
    private final Panel root=new Panel(); private final ConcurrentLinkedQueue<Runnable> tasks=new ConcurrentLinkedQueue<>();
    /**
     * overlays is ordered bottom to top, so the last element is the top overlay. returnFocus maps
     * each open overlay, by identity, to the widget that was focused before it opened.
     */
    private final List<Widget> overlays=new ArrayList<>(); private final List<Notice> notices=new ArrayList<>(); private final Map<Widget,Widget> returnFocus=new IdentityHashMap<>();
    /**
     * openedAt holds the frame time each overlay opened and drives its entrance animation, while
     * exits hold closed overlays still fading out. capture is the widget that got the last
     * left-button DOWN; it receives MOVE and UP until release.
     */
    private boolean keyboardMode; private final Map<Widget,Double> openedAt=new IdentityHashMap<>(); private final List<Exit> exits=new ArrayList<>(); private Widget focus; private Widget hover; private Widget capture;
    /**
     * composition is reset to empty whenever focus changes or clearInput runs.
     */
    private float width=1200,height=800,mouseX,mouseY; private double time,hoverSince; public Runnable onResize; public String composition=""; public Runnable commandAction;
    private final BackgroundSettings background=new BackgroundSettings();
    public BackgroundSettings background(){return background;}
    public Ui(){root.glass(false);root.attach(this);root.id("root");} public Panel root(){return root;}
    public Theme theme(){return theme;} public void theme(Theme value){assertThread();if(value==null)throw new NullPointerException("theme");theme=value;}
    public Ui setTheme(Theme value){theme(value);return this;}
    public Ui antialiasing(Antialiasing mode){assertThread();theme.antialiasing(mode);return this;}
    public boolean keyboardMode(){return keyboardMode;} public float pointerX(){return mouseX;} public float pointerY(){return mouseY;} public float width(){return width;} public float height(){return height;} public double time(){return time;} public Widget focused(){return focus;}
    /**
     * post may be called from any thread and ignores null; queued tasks run on the owner thread
     * inside render.
     */
    public void post(Runnable action){if(action!=null)tasks.add(action);} public void assertThread(){if(Thread.currentThread()!=owner)throw new IllegalStateException("Use Ui.post from other threads");}
    /**
     * changed compares the raw arguments before they are raised to at least 1. Layout runs on
     * every call, and render calls this each frame, so layout happens every frame.
     */
    public void resize(float newWidth,float newHeight){assertThread();boolean changed=width!=newWidth||height!=newHeight;width=Math.max(1,newWidth);height=Math.max(1,newHeight);root.bounds(0,0,width,height);if(changed&&onResize!=null)onResize.run();layout();}
    /**
     * The root and every overlay are laid out against the full window clip.
     */
    public void layout(){Rect clip=new Rect(0,0,width,height);root.layout(0,0,clip);for(Widget overlay:overlays)overlay.layout(0,0,clip);}
    /**
     * Searching top down means an id inside an overlay shadows the same id in the root.
     */
    public Widget find(String id){for(int i=overlays.size()-1;i>=0;i--){Widget found=overlays.get(i).find(id);if(found!=null)return found;}return root.find(id);}
    /**
     * The old focus is blurred before the new widget is checked. A widget from another Ui, one
     * that cannot focus, or one under a hidden, disabled or collapsed ancestor leaves focus null.
     * Each enclosing ScrollPane then scrolls to reveal the new focus.
     */
    public void focus(Widget widget){if(focus==widget)return;if(focus!=null){UiEvent e=new UiEvent(UiEvent.Type.BLUR);focus.visualEvent(e);focus.event(e);}focus=widget!=null&&widget.ui()==this&&widget.canFocus()&&activePath(widget)?widget:null;composition="";if(focus!=null)for(Widget ancestor=focus.parent();ancestor!=null;ancestor=ancestor.parent())if(ancestor instanceof ScrollPane scroll)scroll.reveal(focus);}
    /** Opens a popup clamped to the window and focuses its first focusable widget. */
    public void popup(Widget widget,float anchorX,float anchorY){assertThread();closePopups();exits.removeIf(exit->exit.widget==widget);returnFocus.put(widget,focus);widget.attach(this);widget.bounds(Math.max(8,Math.min(anchorX,width-widget.width()-8)),Math.max(8,Math.min(anchorY,height-widget.height()-8)),Math.min(widget.width(),width-16),Math.min(widget.height(),height-16));overlays.add(widget);openedAt.put(widget,time);layout();focus(firstFocusable(widget));}
    /** Opens a popup while keeping the current focus. */
    public void popupKeepFocus(Widget widget,float anchorX,float anchorY){Widget target=focus;popup(widget,anchorX,anchorY);focus(target);}
    /**
     * Showing a dialog that is already open only refocuses it. Otherwise it is centred with its
     * size capped to the window minus 32; a 600x400 dialog in a 1200x800 window lands at
     * (300,200).
     */
    public void show(Dialog dialog){assertThread();exits.removeIf(exit->exit.widget==dialog);if(overlays.contains(dialog)){focus(firstFocusable(dialog));return;}returnFocus.put(dialog,focus);dialog.attach(this);float w=Math.min(dialog.width(),width-32),h=Math.min(dialog.height(),height-32);dialog.bounds((width-w)/2,(height-h)/2,w,h);overlays.add(dialog);openedAt.put(dialog,time);layout();focus(firstFocusable(dialog));}
    /**
     * Focus, capture and hover are cleared before detaching if they are inside the overlay. The
     * saved focus is then restored, and focus() rejects it if it is no longer eligible.
     */
    public void close(Widget overlay){assertThread();if(!overlays.remove(overlay))return;openedAt.remove(overlay);if(!theme.reducedMotion)exits.add(new Exit(overlay,time));var previous=returnFocus.remove(overlay);if(descendant(focus,overlay))focus=null;if(descendant(capture,overlay))capture=null;if(descendant(hover,overlay)){hover.hover(false);hover=null;}overlay.attach(null);focus(previous);layout();}
    /**
     * Walks from the top down because close removes entries from the list; dialogs stay open.
     */
    public void closePopups(){for(int i=overlays.size()-1;i>=0;i--){Widget overlay=overlays.get(i);if(!(overlay instanceof Dialog))close(overlay);}}
    public int overlayCount(){return overlays.size();} public Widget topOverlay(){return overlays.isEmpty()?null:overlays.get(overlays.size()-1);}
    /**
     * Every node from the widget up must be visible and enabled. A collapsed Accordion ancestor
     * blocks the path, but the widget itself may be a collapsed accordion.
     */
    private boolean activePath(Widget widget){for(Widget node=widget;node!=null;node=node.parent())if(!node.visible()||!node.enabled()||(node!=widget&&node instanceof Accordion accordion&&!accordion.expanded()))return false;return true;}
    /**
     * A widget counts as its own descendant, and a null child gives false.
     */
    private static boolean descendant(Widget child,Widget parent){for(Widget node=child;node!=null;node=node.parent())if(node==parent)return true;return false;}
    /**
     * Returns null when a modal dialog is missed, so nothing beneath it can be hit. Non-modal
     * overlays let the pointer fall through to lower overlays and the root.
     */
    private Widget hit(float x,float y){for(int i=overlays.size()-1;i>=0;i--){Widget overlay=overlays.get(i),hit=overlay.hit(x,y);if(hit!=null)return hit;if(overlay instanceof Dialog dialog&&dialog.modal())return null;}return root.hit(x,y);}
    /**
     * Layout is refreshed first so hit tests use current bounds. A button press leaves keyboard
     * mode and a key press enters it, and only pointer events update the stored pointer position.
     */
    public void input(UiEvent event){assertThread();layout();if(event.type==UiEvent.Type.DOWN)keyboardMode=false;else if(event.type==UiEvent.Type.KEY)keyboardMode=true;if(event.type==UiEvent.Type.MOVE||event.type==UiEvent.Type.DOWN||event.type==UiEvent.Type.UP||event.type==UiEvent.Type.WHEEL){mouseX=event.x;mouseY=event.y;}
        // Each hover change restarts the tooltip delay. A captured widget receives moves even
        // outside its bounds, which lets drags continue.
        if(event.type==UiEvent.Type.MOVE){Widget target=hit(event.x,event.y);if(target!=hover){if(hover!=null)hover.hover(false);hover=target;if(hover!=null)hover.hover(true);hoverSince=time;}if(capture!=null)capture.event(event);else if(target!=null)target.event(event);return;}
        // A press outside a non-dialog top overlay only closes it. Button 3 opens the context menu
        // of the nearest ancestor that has one. Button 1 captures the target and focuses its
        // nearest focusable ancestor, or clears focus if there is none.
        if(event.type==UiEvent.Type.DOWN){Widget topOverlay=topOverlay();if(topOverlay!=null&&!topOverlay.rect().contains(event.x,event.y)&&!(topOverlay instanceof Dialog)){close(topOverlay);capture=null;return;}Widget target=hit(event.x,event.y);if(event.button==3){for(Widget node=target;node!=null;node=node.parent())if(node.contextMenu()!=null){popup(node.contextMenu(),event.x,event.y);return;}}if(event.button==1){capture=target;var focusable=target;while(focusable!=null&&!focusable.canFocus())focusable=focusable.parent();focus(focusable);}if(target!=null){target.visualEvent(event);target.event(event);}return;}
        // Capture is cleared before delivery, and UP goes to the captured widget wherever the
        // pointer is.
        if(event.type==UiEvent.Type.UP){Widget target=capture;capture=null;if(target!=null){target.visualEvent(event);target.event(event);}return;}
        // The wheel event bubbles from the hit widget through its parents until one sets handled.
        if(event.type==UiEvent.Type.WHEEL){Widget target=hit(event.x,event.y);for(Widget node=target;node!=null;node=node.parent()){node.event(event);if(event.handled)break;}return;}
        // Ctrl+K runs commandAction unless a KeyBindingField has focus, which leaves the chord
        // free to be recorded. Escape closes the top overlay, dialogs included, and falls through
        // to the focused widget when none is open. Tab and Shift+Tab only cycle focus.
        if(event.type==UiEvent.Type.KEY){if(event.ctrl()&&event.key==KeyEvent.VK_K&&commandAction!=null&&!(focus instanceof KeyBindingField)){commandAction.run();return;}if(event.key==KeyEvent.VK_ESCAPE){Widget overlay=topOverlay();if(overlay!=null){close(overlay);return;}}if(event.key==KeyEvent.VK_TAB){cycleFocus(event.shift());return;}}
        // Keys not consumed above, TEXT and BLUR go to the focused widget if it still belongs here
        // and is active.
        if(focus!=null&&focus.ui()==this&&activePath(focus)){focus.visualEvent(event);focus.event(event);}}
    /** Clears pointer capture and the pending text composition. */
    public void clearInput(){if(capture!=null){capture.event(new UiEvent(UiEvent.Type.BLUR));capture.resetPress();}capture=null;composition="";}
    /**
     * Returns the first focusable widget in depth-first pre-order, or null.
     */
    private Widget firstFocusable(Widget widget){List<Widget> list=new ArrayList<>();gather(widget,list);return list.isEmpty()?null:list.get(0);}
    /**
     * Disabled or hidden subtrees are skipped. A collapsed accordion can itself be collected, but
     * its children are not.
     */
    private void gather(Widget widget,List<Widget> out){if(!widget.enabled()||!widget.visible())return;if(widget.canFocus())out.add(widget);if(widget instanceof Accordion a&&!a.expanded())return;for(Widget c:widget.children())gather(c,out);} private void cycleFocus(boolean back){
        // While an overlay is open, Tab cycles only inside the top overlay.
        List<Widget> list=new ArrayList<>();Widget overlay=topOverlay();gather(overlay==null?root:overlay,list);
        // With nothing focusable, focus is cleared.
        if(list.isEmpty()){focus(null);return;}
        // The index wraps. With 5 entries, forward from 4 gives 0, back from 0 gives 4, and
        // with nothing focused forward gives 0 and back gives 4.
        int at=list.indexOf(focus);
        focus(list.get(at<0?(back?list.size()-1:0):(at+(back?-1:1)+list.size())%list.size()));
    }
    /**
     * Each notice expires 4.5 seconds after it is posted; only the newest four are kept, dropping
     * the oldest first.
     */
    public void notify(String title,String body){assertThread();notices.add(new Notice(title,body,time+4.5));while(notices.size()>4)notices.remove(0);}
    /**
     * Posted tasks run before resize and layout, so their changes show in this frame, and a focus
     * that became inactive is dropped before drawing. Exit copies fade over 0.16 s and are removed
     * at once under reduced motion; exits is iterated as a copy because entries are removed during
     * the loop. Entrance opacity eases cubically over 0.2 s, and spring = 1-e^(-17t)·cos(13t), so
     * at t=0 the scale is .94 with offset 14 for dialogs and -8 for popups, settling to 1 and 0.
     * Modal dialogs shade the whole window at their opacity.
     */
    public void render(Painter painter,float windowWidth,float windowHeight,double seconds){assertThread();painter.configure(theme);painter.corners(null);time=seconds;Runnable task;while((task=tasks.poll())!=null)task.run();resize(windowWidth,windowHeight);if(focus!=null&&(focus.ui()!=this||!activePath(focus)))focus(null);root.draw(painter);Rect clip=new Rect(0,0,width,height);for(Exit exit:new ArrayList<>(exits)){float progress=(float)((seconds-exit.start)/0.16);if(progress>=1||theme.reducedMotion){exits.remove(exit);continue;}painter.clip(clip);painter.backdrop();if(exit.widget instanceof Dialog dialog&&dialog.modal())painter.fill(0,0,width,height,0,Theme.alpha(theme.shade,1-progress));exit.widget.draw(new TransformPainter(painter,exit.widget.absoluteX()+exit.widget.width()/2,exit.widget.absoluteY()+exit.widget.height()/2,1-.035f*progress,0,6*progress,1-progress,clip));}for(Widget overlay:new ArrayList<>(overlays)){float open=(float)(seconds-(openedAt.containsKey(overlay)?openedAt.get(overlay):seconds));float opacity=1-(float)Math.pow(1-(theme.reducedMotion?1:MotionValue.clamp(open/.2f)),3);float spring=theme.reducedMotion?1:(float)(1-Math.exp(-open*17)*Math.cos(open*13));painter.clip(clip);painter.backdrop();if(overlay instanceof Dialog modal&&modal.modal())painter.fill(0,0,width,height,0,Theme.alpha(theme.shade,opacity));TransformPainter tp=new TransformPainter(painter,overlay.absoluteX()+overlay.width()/2,overlay.absoluteY()+Math.min(40,overlay.height()/2),.94f+.06f*spring,0,(overlay instanceof Dialog?14:-8)*(1-spring),opacity,clip);overlay.draw(tp);}painter.clip(clip);
        // Notifications stack from the bottom right over a backdrop.
        notices.removeIf(n->n.until<=seconds);int slot=0;if(!notices.isEmpty())painter.backdrop();for(Notice n:notices){float entrance=MotionValue.clamp((float)(seconds-n.start)/.24f),exit=MotionValue.clamp((float)(n.until-seconds)/.22f);float opacity=1-(float)Math.pow(1-Math.min(theme.reducedMotion?1:entrance,theme.reducedMotion?1:exit),3);float offset=(1-opacity)*50;float x=width-346+offset,y=n.y.to(height-112-slot++*88,seconds,24,.82f,theme.reducedMotion);TransformPainter tp=new TransformPainter(painter,x+163,y+38,1,0,0,opacity,clip);Theme glass=theme.copy();glass.tint=Math.min(1,glass.tint+.12f);tp.clip(clip);tp.glass(x,y,326,76,18,glass,theme.blur);tp.textWeight(n.title,x+17,y+15,14,theme.text,600);tp.text(n.body,x+17,y+42,12,theme.muted);}
        // Tooltips follow the pointer after a hover delay.
        if(hover!=null&&overlays.isEmpty()&&!hover.tooltip().isEmpty()&&seconds-hoverSince>.55){String text=hover.tooltip();float w=Math.min(width-20,painter.textWidth(text,12)+24),x=Math.min(mouseX+12,width-w-10),y=Math.min(mouseY+24,height-42),a=theme.reducedMotion?1:MotionValue.clamp((float)(seconds-hoverSince-.55)/.16f);TransformPainter tp=new TransformPainter(painter,x+w/2,y+16,1,0,(1-a)*5,a,clip);Theme glass=theme.copy();glass.tint+=.14f;tp.clip(clip);tp.glass(x,y,w,32,12,glass,theme.blur);tp.text(text,x+12,y+10,12,theme.text);}}
    /**
     * A closed overlay paired with the frame time it closed, which times its fade-out.
     */
    private static final class Exit{Widget widget;double start;Exit(Widget widget,double start){this.widget=widget;this.start=start;}}
    /**
     * start is derived as until minus 4.5, the notify time, so entrance timing counts from
     * posting. y animates each notice toward its slot as older ones expire.
     */
    private static final class Notice{String title,body;double until,start;final MotionValue y=new MotionValue();Notice(String title,String body,double until){this.title=title;this.body=body;this.until=until;start=until-4.5;}}
}
