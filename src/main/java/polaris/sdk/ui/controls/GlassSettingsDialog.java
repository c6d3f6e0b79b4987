package polaris.sdk.ui.controls;

import java.util.Locale;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

import polaris.sdk.ui.MaterialPreset;
import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;

/**
 * Material settings: blur radius, refraction, highlight, dispersion and tint sliders, the
 * background grid switch and the presets. Every change goes to ui.theme() as it is then, since
 * the theme object gets replaced, and the controls re-read their values on every paint.
 */
public class GlassSettingsDialog extends Dialog {
    public GlassSettingsDialog(){
        super("LiquidGlass 设置");w=460;h=392;
        // Each range is its setter's bounds, so no slider value can throw.
        row(0,"模糊半径",32,t->t.sigma,(t,v)->t.sigma((float)v));
        row(1,"折射",30,t->t.refraction,(t,v)->t.refraction((float)v));
        row(2,"高光",1.5,t->t.shine,(t,v)->t.shine((float)v));
        row(3,"色散",2,t->t.dispersion,(t,v)->t.dispersion((float)v));
        // tint(float) sets the tint amount; tint(int) would replace the surface colour.
        row(4,"Tint",1,t->t.tint,(t,v)->t.tint((float)v));
        Switch grid=new Switch("网格背景"){
            @Override protected void paint(Painter g){if(ui!=null)selected=ui.background().grid();super.paint(g);}
        };
        grid.bounds(22,276,416,34);grid.onChange(s->ui.background().grid(grid.selected()));add(grid);
        MaterialPreset[] presets=MaterialPreset.values();float width=(416-10*(presets.length-1))/(float)presets.length;
        for(int i=0;i<presets.length;i++){
            MaterialPreset preset=presets[i];Button button=new Button(preset.displayName());
            button.bounds(22+i*(width+10),326,width,38);button.onClick(b->preset.applyTo(ui.theme()));add(button);
        }
    }
    /**
     * A labelled slider 40 px below the previous one. While it is not held it pulls the theme's
     * value on paint (ui is null during the closing fade), and it prints the value to its right.
     */
    private void row(int index,String name,double max,ToDoubleFunction<Theme> get,ObjDoubleConsumer<Theme> set){
        float y=72+index*40;Label label=new Label(name);label.bounds(22,y,110,32);add(label);
        Slider slider=new Slider(){
            @Override protected void paint(Painter g){
                if(!pressed&&ui!=null)value(get.applyAsDouble(ui.theme()));
                super.paint(g);g.text(String.format(Locale.ROOT,"%.2f",value),ax+w+12,ay+(h-12)/2,12,theme().muted);
            }
        };
        slider.range(0,max).step(max/50).continuous();slider.bounds(132,y,250,32);
        slider.onChange(s->set.accept(ui.theme(),slider.value()));add(slider);
    }
}
