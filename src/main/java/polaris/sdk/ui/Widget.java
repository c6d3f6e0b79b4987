/*
 * Implements a node of a retained UI tree. Each node holds bounds relative to its parent, text and
 * flags, child widgets, and springs keyed by name for hover, press, focus and appear animations.
 * layout turns relative positions into absolute ax/ay and hands a clip rectangle down the tree.
 * hit and draw then rely on those values, so layout must run first. Events update the press state
 * and call the click callback, and attach spreads the Ui reference through the subtree. clock()
 * reads the Ui's time and caches it.
 */
package polaris.sdk.ui;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import polaris.sdk.ui.controls.PopupMenu;

public class Widget {
	/**
	 * Position relative to the parent; layout adds it to the parent's absolute origin.
	 */
	protected float x, y;
	protected float w = 180f, h = 36f;
	/**
	 * Absolute position; it is stale until layout runs.
	 */
	protected float ax, ay;
	/**
	 * Clip handed down by the last layout; draw paints nothing while it is empty.
	 */
	protected Rect clip = new Rect(0, 0, 0, 0);
	protected String text = "";
	protected String id = "";
	protected String tooltip = "";
	protected boolean visible = true, enabled = true;
	protected boolean focusable = false;
	protected boolean clipChildren = false;
	protected boolean hovered, pressed;

	protected Ui ui;
	protected Widget parent;
	protected final List<Widget> children = new ArrayList<Widget>();
	/**
	 * Springs created on first use by motion, snapMotion, follow and primePress; hoverAmount and
	 * pressAmount reuse the same "hover" and "press" entries that draw advances.
	 */
	private final Map<String, MotionValue> motions = new HashMap<String, MotionValue>();
	private boolean smoothPosition;
	private final MotionValue positionX = new MotionValue();
	private final MotionValue positionY = new MotionValue();
	private CornerRadii cornerProfile;
	/**
	 * Theme of the last Ui this widget was attached to, kept so theme() still returns it after
	 * detaching.
	 */
	private Theme detachedTheme;
	/**
	 * Last Ui time seen, so clock() keeps returning it while no Ui is attached.
	 */
	private double lastTime;
	/**
	 * Time up to which the press visual stays on, so a quick click or key press still shows.
	 */
	private double pressUntil;
	/**
	 * Start time of the appear animation; -1 means none is running.
	 */
	private double appearAt = -1;
	private boolean visualDown;
	/**
	 * Set by visualEvent and used up by the next draw, which holds pressUntil at least 85 ms past
	 * that frame.
	 */
	private boolean pendingPulse;
	protected Consumer<Widget> click;
	protected Consumer<Widget> change;
	protected PopupMenu contextMenu;

	public Widget() {
	}

	public Widget(String text) {
		this.text = text == null ? "" : text;
	}

	/**
	 * Zero sizes are allowed, but NaN, infinite or negative values throw; for example bounds(0, 0,
	 * -1, 10) throws.
	 */
	public Widget bounds(float x, float y, float w, float h) {
		if (!finite(x) || !finite(y) || !finite(w) || !finite(h) || w < 0 || h < 0)
			throw new IllegalArgumentException("Invalid widget bounds");
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		return this;
	}

	private static boolean finite(float value) {
		return !Float.isNaN(value) && !Float.isInfinite(value);
	}
	/** Makes changes to x/y animate towards their new values during layout. */
	public Widget smoothPosition(boolean value) {
		// Snaps only when turning smoothing on, so the springs start from the current x/y rather
		// than from older spring state.
		if (value && !smoothPosition) {
			positionX.snap(x, clock());
			positionY.snap(y, clock());
		}
		smoothPosition = value;
		return this;
	}
	public Widget beginPositionDrag() {
		// If smoothing is already on, copies the position currently drawn into x/y so a drag
		// starts where the widget is seen, then snaps both springs to remove any leftover motion.
		if (smoothPosition) {
			x = positionX.value();
			y = positionY.value();
		}
		smoothPosition(true);
		positionX.snap(x, clock());
		positionY.snap(y, clock());
		return this;
	}
	public Widget radius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
		// The smoothing value comes from the theme at call time, so it depends on which Ui, if
		// any, is attached.
		cornerProfile = CornerRadii.of(topLeft, topRight, bottomRight, bottomLeft, theme().cornerSmoothing);
		return this;
	}

	public Widget radius(float value) {
		return radius(value, value, value, value);
	}

	public Widget corners(CornerRadii value) {
		cornerProfile = value;
		return this;
	}

	public CornerRadii corners() {
		return cornerProfile;
	}

	public Widget corner(Corner corner, BezierCorner value) {
		// With no profile yet, starts from the theme's uniform radius and then replaces the single
		// requested corner.
		if (cornerProfile == null)
			cornerProfile = CornerRadii.uniform(theme().radius, theme().cornerSmoothing);
		cornerProfile = cornerProfile.with(corner, value);
		return this;
	}

	public Widget text(String value) {
		text = value == null ? "" : value;
		return this;
	}

	public String text() {
		return text;
	}

	public Widget id(String value) {
		id = value == null ? "" : value;
		return this;
	}

	public String id() {
		return id;
	}

	public Widget tooltip(String value) {
		tooltip = value == null ? "" : value;
		return this;
	}

	public String tooltip() {
		return tooltip;
	}

	public Widget enabled(boolean value) {
		enabled = value;
		return this;
	}

	public boolean enabled() {
		return enabled;
	}

	public Widget visible(boolean value) {
		visible = value;
		return this;
	}

	public boolean visible() {
		return visible;
	}

	public Widget clipChildren(boolean value) {
		clipChildren = value;
		return this;
	}

	public Widget focusable(boolean value) {
		focusable = value;
		return this;
	}

	public Widget onClick(Consumer<Widget> action) {
		click = action;
		return this;
	}

	public Widget onChange(Consumer<Widget> action) {
		change = action;
		return this;
	}

	public Widget context(PopupMenu menu) {
		contextMenu = menu;
		return this;
	}

	public float x() {
		return x;
	}

	public float y() {
		return y;
	}

	public float width() {
		return w;
	}

	public float height() {
		return h;
	}

	public float absoluteX() {
		return ax;
	}

	public float absoluteY() {
		return ay;
	}

	public Rect rect() {
		return new Rect(ax, ay, w, h);
	}

	public Widget parent() {
		return parent;
	}

	public Ui ui() {
		return ui;
	}

	public List<Widget> children() {
		// Read-only view; add, remove and clear are the only ways to change it.
		return Collections.unmodifiableList(children);
	}

	public boolean focused() {
		return ui != null && ui.focused() == this;
		}

	public boolean contains(float px, float py) {
		// Hits must be inside both this widget's rectangle and the clip from the last layout.
		return visible && rect().contains(px, py) && clip.contains(px, py);
	}

	public boolean canFocus() {
		return visible && enabled && focusable;
	}

	public Widget add(Widget child) {
		if (child == null)
			throw new NullPointerException("child");
		if (child == this)
			throw new IllegalArgumentException("Cannot parent itself");
		// Walks up the ancestors; for example, after a.add(b), calling b.add(a) reaches a and
		// throws.
		for (Widget current = this; current != null; current = current.parent)
			if (current == child)
				throw new IllegalArgumentException("Widget cycle");
		// Removes the child from its old parent first, so it ends up in one children list.
		if (child.parent != null)
			child.parent.remove(child);
		children.add(child);
		child.parent = this;
		// The child and its whole subtree take this widget's Ui, which may be null.
		child.attach(ui);
		return this;
	}

	public void remove(Widget child) {
		if (children.remove(child)) {
			child.parent = null;
			child.attach(null);
		}
	}

	public void clear() {
		// Detaches each child before the list is emptied.
		for (Widget child : children) {
			child.parent = null;
			child.attach(null);
		}
		children.clear();
	}

	public void attach(Ui value) {
		// Keeps the outgoing Ui's theme before the reference is replaced.
		if (ui != null)
			detachedTheme = ui.theme();
		ui = value;
		for (Widget child : children)
			child.attach(value);
	}

	public Widget find(String identifier) {
		if (id.equals(identifier))
			return this;
		for (Widget child : children) {
			Widget match = child.find(identifier);
			if (match != null)
				return match;
		}
		return null;
	}

	protected void layoutChildren() {
	}

	/** Shift children without changing this widget's own rectangle. */
	protected float offsetX() {
		return 0;
	}

	/** Shift children without changing this widget's own rectangle. */
	protected float offsetY() {
		return 0;
	}

	/** Children inherit this widget's clip, narrowed to its rectangle when clipChildren is set. */
	protected Rect childClip() {
		return clipChildren ? clip.intersect(rect()) : clip;
	}

	/** Surface radius used when clipping this widget's children. */
	protected float contentClipRadius() {
		return theme().radius;
	}

	protected final void pushContentClip(Painter painter) {
		painter.pushShapeClip(rect(), contentClipRadius(), cornerProfile);
	}

	protected final void popContentClip(Painter painter) {
		painter.popShapeClip();
	}

	public final void layout(float parentX, float parentY, Rect availableClip) {
		// With smoothing on, the spring follows x at response 75. For example, a parent at ax=100
		// with no offset and a child with x=10 gives the child ax=110.
		ax = parentX + (smoothPosition ? positionX.follow(x, clock(), 75f,
			theme().reducedMotion) : x);
		ay = parentY + (smoothPosition ? positionY.follow(y, clock(), 75f,
			theme().reducedMotion) : y);
		clip = availableClip;
		// Runs before the children's positions are passed down, so a subclass can set child bounds
		// here.
		layoutChildren();
		Rect child = childClip();
		for (Widget current : children) {
			// Children receive this widget's origin plus its offsets, and the clip from childClip.
			current.layout(ax + offsetX(), ay + offsetY(), child);
		}
	}

	public Widget hit(float px, float py) {
		// A disabled or invisible widget blocks hits for its whole subtree.
		if (!visible || !enabled || !clip.contains(px, py))
			return null;
		// Checks the last child first, since children drawn later sit on top.
		for (int i = children.size() - 1; i >= 0; i--) {
			Widget match = children.get(i).hit(px, py);
			if (match != null)
				return match;
		}
		return rect().contains(px, py) ? this : null;
	}

	public final void draw(Painter painter) {
		// Returns early, without drawing children, when the widget is invisible or lies fully
		// outside its clip.
		if (!visible || clip.empty() || rect().intersect(clip).empty())
			return;
		double now = clock();
		// A press whose down and up events both arrive between two frames still shows for at least
		// 85 ms from this frame.
		if (pendingPulse) {
			pressUntil = Math.max(pressUntil, now + 0.085);
			pendingPulse = false;
		}
		boolean compression = pressTransform();
		float pressTarget = visualDown || pressed || now < pressUntil ? 1f : 0f;
		// Advances the press animation; the value itself is read through pressAmount()
		motion("press", pressTarget, pressed ? 42f : 24f, 0.69f);
		float hover = MotionValue.clamp(motion("hover", hovered ? 1f : 0f, 23f, 0.99f));
		float scale = 1f;
		if (compression)
			scale -= 0.038f * motion("compression", pressTarget, 34f, 0.62f);
		if (compression)
			scale += 0.003f * hover;
		float appear = 1f, shadow = 0f;
		// The fade eases out cubically over 0.24 s. At phase 0.12, progress is 0.5, appear is
		// 0.875, scale is multiplied by about 0.9985, and shadow is 12·e^-2.04 ≈ 1.56. The start
		// time is cleared after 0.6 s.
		if (appearAt >= 0 && !theme().reducedMotion) {
			float phase = (float) (now - appearAt);
			float progress = MotionValue.clamp(phase / 0.24f);
			appear = 1f - (float) Math.pow(1f - progress, 3.0);
			shadow = (float) (12.0 * Math.exp(-phase * 17f));
			scale *= 1f - 0.012f * (1f - appear);
			if (phase > 0.6)
				appearAt = -1;
		}
		// Wraps the painter only when scale, opacity or shadow differ noticeably from rest;
		// otherwise draws straight through.
		Painter local = Math.abs(scale - 1f) > 0.0001 || appear < 0.9999 || shadow > 0.01 ?
			new TransformPainter(painter, ax + w / 2f, ay + h / 2f, scale, 0f, shadow,
				appear, clip) : painter;
		local.clip(clip);
		local.corners(cornerProfile);
		paint(local);
		boolean clipped = clipChildren && !children.isEmpty();
		if (clipped)
			pushContentClip(local);
		// finally pops the content clip even if a child's draw throws, keeping the painter's clip
		// stack balanced.
		try {
			for (Widget child : children)
				child.draw(local);
		} finally {
			if (clipped)
				popContentClip(local);
		}
		// Restores this widget's clip and corners, which the children's draws through the same
		// painter replaced.
		local.clip(clip);
		local.corners(cornerProfile);
		paintOverlay(local);
		// Clears the corners so the next sibling does not inherit this profile.
		local.corners(null);
	}

	/** Starts the appearance animation from the current time. */
	public Widget appear() {
		appearAt = clock();
		return this;
	}

	/** Opt-in press scaling; disabled by default. */
	protected boolean pressTransform() {
		return false;
	}

	protected double clock() {
		if (ui != null)
			lastTime = ui.time();
		return lastTime;
	}

	protected float motion(String key, float target) {
		return motion(key, target, 24f, 0.86f);
	}

	protected float motion(String key, float target, float response, float damping) {
		// Each call moves the named spring toward the target using the current clock, so calling
		// it once per frame keeps it advancing.
		MotionValue value = motions.get(key);
		if (value == null) {
			value = new MotionValue();
			motions.put(key, value);
		}
		return value.to(target, clock(), response, damping, theme().reducedMotion);
	}
	protected void snapMotion(String key, float value) {
		MotionValue motion = motions.get(key);
		if (motion == null) {
			motion = new MotionValue();
			motions.put(key, motion);
		}
		motion.snap(value, clock());
	}
	protected float follow(String key, float target, float response) {
		MotionValue value = motions.get(key);
		if (value == null) {
			value = new MotionValue();
			motions.put(key, value);
		}
		return value.follow(target, clock(), response, theme().reducedMotion);
	}

	protected float hoverAmount() {
		return MotionValue.clamp(motion("hover", hovered ? 1f : 0f, 23f, 0.99f));
	}

	protected float pressAmount() {
		// Must use the same "press" key and target rule as draw; the faster response of 42 applies
		// while the mouse is down.
		float target = visualDown || pressed || clock() < pressUntil ? 1f : 0f;
		return MotionValue.clamp(motion("press", target, visualDown ? 42f : 24f,
			0.69f));
	}

	final void visualEvent(UiEvent event) {
		// A left-button down holds the press visual and pulses for 80 ms. Up or blur releases the
		// hold. Enter or Space on a focusable widget pulses for 100 ms without a hold.
		if (event.type == UiEvent.Type.DOWN && event.button == 1) {
			visualDown = true;
			pendingPulse = true;
			pressUntil = clock() + 0.080;
			primePress();
		} else if (event.type == UiEvent.Type.UP ||
			event.type == UiEvent.Type.BLUR) {
			visualDown = false;
		} else if (event.type == UiEvent.Type.KEY &&
			(event.key == KeyEvent.VK_ENTER || event.key == KeyEvent.VK_SPACE) && canFocus()) {
			pendingPulse = true;
			pressUntil = clock() + 0.100;
			primePress();
		}
	}

	private void primePress() {
		// Snaps any missing press springs to 0 so the first press animates from rest.
		for (String key : new String[] { "press", "compression" }) {
			if (!motions.containsKey(key)) {
				MotionValue value = new MotionValue();
				value.snap(0f, clock());
				motions.put(key, value);
			}
		}
	}

	/** State-only draw primitive; callers supply geometry, color, amount and blur. */
	protected void glassPart(Painter painter, float x, float y, float width, float height, float radius, float tintOffset, int wash, float washAmount, float blur) {
		// Tweaks a copy so the shared theme is not changed; a disabled widget draws at 44% of the
		// surface opacity.
		Theme copy = theme().copy();
		copy.surface = Theme.mix(copy.surface, wash, washAmount);
		copy.tint = MotionValue.clamp(copy.tint + tintOffset);
		copy.surfaceOpacity *= enabled ? 1f : 0.44f;
		painter.glass(x, y, width, height, radius, copy, blur);
	}

	/** Draws the glass surface tinted by hover, press, selection, drag and focus. */
	protected void stateSurface(Painter painter, float active, float dragging) {
		Theme theme = theme();
		// The focus highlight rises only in keyboard mode, but the spring is still advanced when
		// it is off, so it eases back down.
		float focus = focused() && ui != null && ui.keyboardMode() ?
			motion("focus", 1f, 23f, 0.99f) : motion("focus", 0f, 23f, 0.99f);
		// Adds the effects together; for example, full drag adds 0.075 and full focus adds 0.060
		// on top of the theme's hover, press and selection tints.
		float tint = theme.hoverTint * hoverAmount() +
			theme.pressTint * pressAmount() + theme.selectedTint * active + 0.075f *
			dragging + 0.060f * focus;
		// The accent wash is 0.40 for a selected item and 0.66 while dragging, and the two add
		// together.
		float wash = active * 0.40f + dragging * 0.66f;
		glassPart(painter, ax, ay, w, h, theme.radius, tint, theme.accent, wash,
			theme.blur);
	}

	protected Theme theme() {
		// Falls back from the Ui's theme, to the remembered theme, to Theme.dark().
		return ui == null ? detachedTheme == null ? Theme.dark() : detachedTheme : ui.theme();
	}

	protected int ink() {
		return enabled ? theme().text : theme().disabledText;
	}

	protected void paint(Painter painter) {
	}

	/** Paints after the children have been drawn. */
	protected void paintOverlay(Painter painter) {
	}

	protected void surface(Painter painter) {
		stateSurface(painter, 0f, 0f);
	}

	protected void label(Painter painter, String value, float padding, float y,
			float size, int color) {
		painter.text(value, ax + padding, ay + y, size, color);
	}

	protected void centered(Painter painter, String value) {
		float size = theme().fontSize;
		float width = painter.textWidth(value, size);
		// Uses the font size as the text height; for example, with w=180, text width 60, h=36 and
		// size 14, the text is drawn at ax+60, ay+11.
		painter.text(value, ax + (w - width) / 2f, ay + (h - size) / 2f, size, ink());
	}

	public void event(UiEvent event) {
		// Disabled or invisible widgets ignore all events, including BLUR, so pressed stays as it
		// was.
		if (!enabled || !visible)
			return;
		if (event.type == UiEvent.Type.DOWN && event.button == 1)
			pressed = true;
		if (event.type == UiEvent.Type.UP && event.button == 1) {
			// Fires only if the press started here and the release is still inside the widget's
			// clipped rectangle.
			boolean fire = pressed && contains(event.x, event.y);
			pressed = false;
			if (fire)
				activate();
		}
		if (event.type == UiEvent.Type.KEY && (event.key == KeyEvent.VK_ENTER || event.key == KeyEvent.VK_SPACE)
				&& canFocus()) {
			activate();
			event.handled = true;
		}
		if (event.type == UiEvent.Type.BLUR)
			pressed = false;
	}

	public void activate() {
		// Checks enabled again because activate can be called directly.
		if (enabled && click != null)
			click.accept(this);
	}

	public void changed() {
		if (change != null)
			change.accept(this);
	}

	public void hover(boolean value) {
		hovered = value;
	}

	public boolean hovered() {
		return hovered;
	}

	public void drawFocus(Painter painter) {
	}

	public void resetPress() {
		// Clears both the logical and the visual press state, including any pending pulse.
		pressed = false;
		visualDown = false;
		pendingPulse = false;
		pressUntil = 0;
	}

	public PopupMenu contextMenu() {
		return contextMenu;
	}
}
