package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import polaris.sdk.ui.UiEvent;

/**
 * Text field holding a number. Typing updates the number as soon as the text parses; arrows step
 * it; leaving the field (or Enter) reverts unparsable text, clamps to the range and rounds to
 * the decimals, so 12345.678 in 0..9999 with 2 decimals becomes 9999.00.
 */
public class NumberField extends TextField {
    protected double lastValid, min=-1e9, max=1e9, step=1;
    private int decimals=2;
    public NumberField(double initial){show(initial);}

    public double number(){return lastValid;}
    public NumberField number(double value){show(value);return this;}
    public NumberField range(double lower,double upper){
        if(!Double.isFinite(lower)||!Double.isFinite(upper)||upper<lower)throw new IllegalArgumentException("range");
        min=lower;max=upper;show(lastValid);return this;
    }
    public NumberField step(double value){
        if(!Double.isFinite(value)||value<=0)throw new IllegalArgumentException("step");
        step=value;return this;
    }
    public NumberField decimals(int value){decimals=Math.max(0,value);show(lastValid);return this;}

    private double fit(double value){
        double clamped=Math.max(min,Math.min(max,value));
        return BigDecimal.valueOf(clamped).setScale(decimals,RoundingMode.HALF_UP).doubleValue();
    }
    /** Stores the fitted number and shows it formatted, without firing onChange. */
    private void show(double value){
        if(!Double.isFinite(value))throw new IllegalArgumentException("number");
        lastValid=fit(value);value(String.format(Locale.ROOT,"%."+decimals+"f",lastValid));
    }
    private Double parse(){
        try{double value=Double.parseDouble(text.trim());return Double.isFinite(value)?value:null;}
        catch(NumberFormatException ignored){return null;}
    }
    /** Goes through the overridable number(double), so subclasses see the commit. */
    private void commit(){
        double old=lastValid;Double typed=parse();
        number(typed==null?lastValid:typed);
        if(lastValid!=old)changed();
    }
    /** Every edit ends here; typed text that parses becomes the number at once, clamped but not yet reformatted. */
    @Override public void changed(){Double typed=parse();if(typed!=null)lastValid=Math.max(min,Math.min(max,typed));super.changed();}
    @Override public void event(UiEvent e){
        if(e.type==UiEvent.Type.BLUR)commit();
        if(e.type==UiEvent.Type.KEY&&(e.key==KeyEvent.VK_UP||e.key==KeyEvent.VK_DOWN)&&!readOnly){
            double old=lastValid;number(lastValid+(e.key==KeyEvent.VK_UP?step:-step));if(lastValid!=old)changed();e.handled=true;return;
        }
        if(e.type==UiEvent.Type.KEY&&e.key==KeyEvent.VK_ENTER)commit();
        super.event(e);
    }
}
