package polaris.sdk.ui.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/**
 * Name and editor rows, in the order added. The editor follows the value's type: a switch for a
 * Boolean, a number field for a Number, a text field for anything else; each user edit reports
 * the name and the typed value (Boolean, Double or String) to onPropertyChange.
 */
public class PropertyGrid extends Panel {
    private static final float ROW=37;
    private final List<String> names=new ArrayList<>();
    private BiConsumer<String,Object> listener;
    public PropertyGrid(){w=460;h=202;}

    public PropertyGrid property(String name,Object value){
        Widget editor;
        if(value instanceof Boolean on){Switch toggle=new Switch("");toggle.selected(on);toggle.onChange(x->report(name,toggle.selected()));editor=toggle;}
        else if(value instanceof Number number){NumberField field=new NumberField(number.doubleValue());field.onChange(x->report(name,field.number()));editor=field;}
        else{TextField field=new TextField(String.valueOf(value));field.onChange(x->report(name,field.value()));editor=field;}
        names.add(name);add(editor);return this;
    }
    public PropertyGrid onPropertyChange(BiConsumer<String,Object> action){listener=action;return this;}
    private void report(String name,Object value){if(listener!=null)listener.accept(name,value);}

    /** Row i is ROW tall from padding + i × ROW; names take the left 42 %, editors the rest. */
    @Override protected void layoutChildren(){
        float left=(w-padding*2)*.42f;
        for(int i=0;i<children.size();i++)children.get(i).bounds(padding+left,padding+i*ROW+2,Math.max(0,w-padding*2-left),ROW-4);
    }
    @Override protected void paint(Painter g){
        super.paint(g);float size=theme().fontSize;
        for(int i=0;i<names.size();i++)g.text(names.get(i),ax+padding+8,ay+padding+i*ROW+(ROW-size)/2,size,theme().muted);
    }
}
