package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/** Round glass badge showing the initials of its text, which may be a whole name. */
public class Avatar extends Widget {
    public Avatar(String name){super(name);w=42;h=42;}
    /** The first letters of the first two words, else the first two: "Glass User" → "GU", "访客" → "访客", "?" → "?". */
    private String initials(){
        String[] words=text.trim().split("\\s+");
        return words.length>1?lead(words[0],1)+lead(words[1],1):lead(words[0],2);
    }
    private static String lead(String word,int count){return word.substring(0,word.offsetByCodePoints(0,Math.min(count,word.codePointCount(0,word.length()))));}
    @Override protected void paint(Painter g){
        float side=Math.min(w,h),x=ax+(w-side)/2,y=ay+(h-side)/2,size=side*.36f;String shown=initials();
        glassPart(g,x,y,side,side,side/2,.08f,theme().accent,.35f,theme().blur);
        g.textWeight(shown,x+(side-g.textWidth(shown,size,600))/2,y+(side-size)/2,size,ink(),600);
    }
}
