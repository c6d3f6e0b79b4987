/*
 * Opens an AWT frame holding one canvas, then runs the render loop on the calling thread until the
 * window closes or a frame limit is reached. Mouse, key, input-method and close events become
 * UiEvents or composition strings on lock-free queues. Each loop turn drains those queues into the
 * Ui, draws the backdrop and scene through the native backend and painter, then updates what the
 * input method sees and swaps. The painter, then the backend, are closed on exit, and the frame is
 * disposed on the event thread.
 */
package polaris.sdk.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import polaris.sdk.ui.controls.PasswordField;
import polaris.sdk.ui.controls.TextField;
import polaris.sdk.ui.render.NativeBackend;
import polaris.sdk.ui.render.NativePainter;

/**
 * EDT-owned AWT host for one persistent Ui scene. EDT events are only
 * buffered; the native backend, the scene and painter are touched only by the render thread.
 */
public final class DesktopWindow {
  /**
   * Read only by run: frames above 0 stops the loop after that many drawn frames and writes
   * screenshot as a PNG if set, while maxFps sets the frame pacing.
   */
  public static final class Options {
    public String title = "LiquidGlass UI";
    public int width = 1360, height = 870;
    public int frames, maxFps = 120;
    public boolean animate = true, grid, light;
    public String screenshot;
  }

  /**
   * running is volatile because the close listener clears it on the event thread while the render
   * loop reads it; frames counts only frames that were actually drawn.
   */
  public static final class Session {
    public final Ui ui; public final Canvas canvas; public final Frame window;
    public volatile boolean running = true; public volatile int frames;
    Session(Ui ui, Canvas canvas, Frame window) { this.ui=ui; this.canvas=canvas; this.window=window; }
  }

  /**
   * Null until the backend and Ui exist, and reset to null during shutdown.
   */
  private static volatile Session active;
  public static Session active() { return active; }

  /**
   * Immutable snapshot replaced whole through a volatile field, so input-method callbacks on the
   * event thread always see a text, caret and position taken from the same frame.
   */
  private static final class Ime {
    final String text; final int caret; final float x, y;
    Ime(String text, int caret, float x, float y) { this.text=text; this.caret=caret; this.x=x; this.y=y; }
  }

  /**
   * Painting is left empty because the native backend draws into this canvas; the canvas also
   * answers input-method queries itself.
   */
  private static final class Surface extends Canvas implements InputMethodRequests {
    volatile Ime ime = new Ime("", 0, 0, 0);
    Surface() { setIgnoreRepaint(true); setFocusTraversalKeysEnabled(false); enableInputMethods(true); setBackground(new Color(28,28,28)); }
    @Override public void paint(Graphics g) { }
    @Override public void update(Graphics g) { }
    @Override public InputMethodRequests getInputMethodRequests() { return this; }
    /**
     * The candidate window is anchored at the field's screen position with a 1x22 box; if the
     * canvas is not on screen, the origin is used instead.
     */
    @Override public Rectangle getTextLocation(TextHitInfo offset) {
      Point p; try { p=getLocationOnScreen(); } catch (IllegalComponentStateException ignored) { p=new Point(); }
      return new Rectangle(p.x + (int)ime.x, p.y + (int)ime.y, 1, 22);
    }
    @Override public TextHitInfo getLocationOffset(int x, int y) { return null; }
    @Override public int getInsertPositionOffset() { return ime.caret; }
    @Override public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex, AttributedCharacterIterator.Attribute[] attributes) {
      // Indices are clamped, so for text "abc" a request from 1 to 9 yields "bc" and an inverted
      // range yields "".
      String text = ime.text; int a=Math.max(0,Math.min(text.length(),beginIndex)), b=Math.max(a,Math.min(text.length(),endIndex));
      return new AttributedString(text.substring(a,b)).getIterator();
    }
    @Override public int getCommittedTextLength() { return ime.text.length(); }
    @Override public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) { return null; }
    @Override public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) { return null; }
  }

  public static void run(String title, int width, int height, Consumer<Ui> configure) throws Exception {
    // Starts from default Options and overrides only the title and size.
    Options o=new Options(); o.title=title; o.width=width; o.height=height; run(o, configure);
  }

  public static void run(Options options, Consumer<Ui> configure) throws Exception {
    System.setProperty("sun.java2d.opengl","false"); System.setProperty("sun.java2d.d3d","false");
    if (GraphicsEnvironment.isHeadless()) throw new IllegalStateException("A graphical desktop / X11 session is required");
    // Single-element arrays carry the frame and canvas out of the invokeAndWait lambda, which
    // cannot assign local variables.
    final Frame[] windowRef = new Frame[1]; final Surface[] canvasRef = new Surface[1];
    final ConcurrentLinkedQueue<UiEvent> events = new ConcurrentLinkedQueue<>();
    final ConcurrentLinkedQueue<String> compositions = new ConcurrentLinkedQueue<>();
    // A close that arrives before the Session exists is stored here and applied when the Session
    // is created; its lock keeps a close from slipping between that read and the publish.
    final boolean[] closeBeforeActive={false};
    // invokeAndWait blocks until the frame is visible and both references are filled, so the code
    // after it reads a ready canvas.
    EventQueue.invokeAndWait(() -> {
      Frame frame = new Frame(options.title); Surface canvas = new Surface();
      canvas.setPreferredSize(new Dimension(options.width, options.height));
      frame.add(canvas); frame.pack(); frame.setMinimumSize(new Dimension(980,660));
      frame.setLocationRelativeTo(null);
      // A close that arrives before the Session exists is stored in the flag instead of being
      // lost.
      frame.addWindowListener(new WindowAdapter(){ @Override public void windowClosing(WindowEvent e){ synchronized(closeBeforeActive){ Session s=active; if(s!=null) s.running=false; else closeBeforeActive[0]=true; } }});
      MouseAdapter listener = new MouseAdapter() {
        // Every pointer event copies position, button, extended modifiers and click count from the
        // AWT event.
        private UiEvent event(UiEvent.Type type, MouseEvent e){ UiEvent v=new UiEvent(type).at(e.getX(), e.getY()); v.button=e.getButton(); v.modifiers=e.getModifiersEx(); v.clicks=e.getClickCount(); return v; }
        @Override public void mouseMoved(MouseEvent e){ events.add(event(UiEvent.Type.MOVE,e)); }
        // Drags are reported as MOVE too, so pointer tracking continues while a button is held.
        @Override public void mouseDragged(MouseEvent e){ events.add(event(UiEvent.Type.MOVE,e)); }
        // Clicking pulls keyboard focus to the canvas, so later key and input-method events reach
        // it.
        @Override public void mousePressed(MouseEvent e){ canvas.requestFocusInWindow(); events.add(event(UiEvent.Type.DOWN,e)); }
        @Override public void mouseReleased(MouseEvent e){ events.add(event(UiEvent.Type.UP,e)); }
        @Override public void mouseWheelMoved(MouseWheelEvent e){ UiEvent v=event(UiEvent.Type.WHEEL,e); v.wheel=(float)e.getPreciseWheelRotation(); events.add(v); }
      };
      canvas.addMouseListener(listener); canvas.addMouseMotionListener(listener); canvas.addMouseWheelListener(listener);
      canvas.addKeyListener(new KeyAdapter(){ @Override public void keyPressed(KeyEvent e){ events.add(UiEvent.key(e.getKeyCode(), e.getModifiersEx())); e.consume(); }
        // Typed characters become text only with no Ctrl, Meta or Alt held and when they are not
        // control codes below space or DEL, so shortcuts never insert characters.
        @Override public void keyTyped(KeyEvent e){ if(!e.isControlDown() && !e.isMetaDown() && !e.isAltDown() && e.getKeyChar()>=0x20 && e.getKeyChar()!=0x7F) events.add(UiEvent.text(String.valueOf(e.getKeyChar()))); e.consume(); }});
      canvas.addInputMethodListener(new InputMethodListener(){ @Override public void inputMethodTextChanged(InputMethodEvent e){
          AttributedCharacterIterator text=e.getText(); if(text!=null){ StringBuilder b=new StringBuilder(); for(char ch=text.first();ch!=CharacterIterator.DONE;ch=text.next()) b.append(ch);
            // The first committed characters are sent as text and the rest is the live
            // composition; for 5 characters with 2 committed, 2 go out as text and 3 stay as
            // composition. A null text clears the composition.
            int committed=Math.min(e.getCommittedCharacterCount(), b.length()); if(committed>0) events.add(UiEvent.text(b.substring(0,committed))); compositions.add(b.substring(committed)); }
          else compositions.add(""); e.consume(); }
        @Override public void caretPositionChanged(InputMethodEvent e){ e.consume(); }});
      // Clearing input is handed to the Ui's post instead of being run on the event thread.
      canvas.addFocusListener(new FocusAdapter(){ @Override public void focusLost(FocusEvent e){ Session s=active; if(s!=null) s.ui.post(s.ui::clearInput); }});
      frame.setVisible(true); canvas.requestFocusInWindow(); windowRef[0]=frame; canvasRef[0]=canvas;
    });
    // Both start null so the finally block closes only what was actually opened.
    Surface canvas=canvasRef[0]; NativeBackend backend=null; NativePainter painter=null;
    try {
      backend=NativeBackend.open(canvas); painter=new NativePainter(backend);
      // Theme and backdrop options are applied before configure runs, so the callback sees them.
      Ui ui=new Ui(); if(options.light) ui.theme(Theme.light()); ui.background().grid(options.grid).animated(options.animate);
      // Under the same lock as the close listener, an early close makes the session start stopped,
      // so the loop body never runs.
      Session session=new Session(ui, canvas, windowRef[0]); synchronized(closeBeforeActive){ session.running=!closeBeforeActive[0]; active=session; }
      // The Ui gets the logical canvas size before configure, so layout code in the callback has
      // real dimensions.
      ui.resize(canvas.getWidth(), canvas.getHeight()); configure.accept(ui);
      System.out.println("LiquidGlass UI 2.4.5 / Java " + System.getProperty("java.version"));
      System.out.println(backend.renderer() + " | " + backend.version());
      System.out.println("System font: " + painter.fontFamily());
      // Loop time is in seconds since this point; the pointer starts at 0,0 until a pointer event
      // arrives.
      double origin=System.nanoTime()/1_000_000_000d; float pointerX=0, pointerY=0;
      while (session.running) {
        long t0=System.nanoTime(); double time=System.nanoTime()/1_000_000_000d-origin;
        // Width sits in the high 32 bits and height in the low 32, so (1920L<<32)|1080 gives 1920
        // by 1080 pixels.
        long packed=backend.clientSize(); int pixelW=(int)(packed>>>32), pixelH=(int)packed;
        float w=canvas.getWidth(), h=canvas.getHeight();
        // When either size is zero, such as while minimized, the whole frame is skipped, including
        // event draining and the swap, so events wait in the queues.
        if(pixelW>0 && pixelH>0 && w>0 && h>0) {
          // Only MOVE, DOWN and UP move the tracked pointer that is passed to flushWindow; wheel
          // events do not.
          UiEvent event; while((event=events.poll())!=null){ if(event.type==UiEvent.Type.MOVE || event.type==UiEvent.Type.DOWN || event.type==UiEvent.Type.UP){pointerX=event.x;pointerY=event.y;} ui.input(event); }
          // Only the latest composition string is kept when several arrived since the last frame.
          String composition; while((composition=compositions.poll())!=null) ui.composition=composition;
          backend.background(pixelW,pixelH,ui.background().time(time),ui.background().grid(),ui.theme());
          // The backdrop is drawn first, then begin, render and flushWindow run in that order
          // before errors are checked.
          painter.begin(w,h,pixelW,pixelH); ui.render(painter,w,h,time); painter.flushWindow(pixelW,pixelH,ui.theme().sigma,pointerX,pointerY); backend.checkError();
          // 输入法候选框跟随当前聚焦的文本框。
          Widget focus=ui.focused(); if(focus instanceof TextField field){
            // A password field exposes empty text to the input method, so its value never reaches
            // the callbacks.
            String shown=(focus instanceof PasswordField)?"":field.value();
            // The caret is clamped to the exposed text, so it is 0 for a password field; the
            // candidate box sits 10 px right of the field's left edge, at its bottom.
            canvas.ime=new Ime(shown,Math.min(shown.length(),field.caret()),focus.absoluteX()+10,focus.absoluteY()+focus.height()); }
          else canvas.ime=new Ime("",0,0,0);
          // The screenshot is read before the swap, from the frame that was just drawn.
          session.frames++; if(options.frames>0 && session.frames>=options.frames){ if(options.screenshot!=null) saveImage(backend.screenshot(pixelW,pixelH), pixelW,pixelH,new File(options.screenshot)); session.running=false; }
          backend.swap();
        }
        // The sleep is the frame budget minus the work time, with a 3 ms floor: at 120 fps the
        // budget is 8,333,333 ns, so 5 ms of work sleeps about 3.33 ms and 7 ms of work sleeps 3
        // ms. A maxFps of 0 or less counts as 1.
        long required=Math.max(3_000_000L, 1_000_000_000L/Math.max(1,options.maxFps)-(System.nanoTime()-t0));
        // No sleep once the loop is stopping.
        if(session.running) Thread.sleep(required/1_000_000L, (int)(required%1_000_000L));
      }
      System.out.println("PASS: "+session.frames+" rendered frames, GL_NO_ERROR; commands="+painter.commandCount()+", cached glyphs="+painter.glyphCount());
    } finally {
      // The painter is closed before the backend, and the backend is closed even if closing the
      // painter throws; the frame is disposed on the event thread.
      try { if(painter!=null) painter.close(); } finally { if(backend!=null) backend.close(); active=null; EventQueue.invokeLater(() -> windowRef[0].dispose()); }
    }
  }
  private static void saveImage(ByteBuffer rgba, int width, int height, File output) throws IOException {
    BufferedImage image=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
    // Rows are read bottom-up, so image row 0 comes from the last buffer row; each RGBA byte group
    // is repacked as ARGB.
    for(int y=0;y<height;y++)for(int x=0;x<width;x++){ int source=((height-1-y)*width+x)*4; int r=rgba.get(source)&255,g=rgba.get(source+1)&255,b=rgba.get(source+2)&255,a=rgba.get(source+3)&255; image.setRGB(x,y,a<<24|r<<16|g<<8|b);}
    // Missing parent directories are created before the PNG is written.
    if(output.getAbsoluteFile().getParentFile()!=null) output.getAbsoluteFile().getParentFile().mkdirs(); ImageIO.write(image,"png",output); System.out.println("Screenshot: "+output.getAbsolutePath());
  }
  private DesktopWindow() {}
}
