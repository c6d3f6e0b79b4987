package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;

/**
 * Tiles of text in a fixed number of columns, left to right and then top to bottom, so index i
 * sits in row i / columns. rowHeight is the tile height and rowGap the gap both ways; indices
 * follow the order of items(), which the grid never re-sorts.
 */
public class GridView extends ListBox {
    protected int columns=3;
    public GridView(){rowHeight=52;rowGap=8;}

    @Override public GridView glass(boolean value){super.glass(value);return this;}
    @Override public GridView padding(float value){super.padding(value);return this;}
    /** Only stores the count, since some owners call it on every layout pass. */
    public GridView columns(int value){columns=Math.max(1,value);return this;}

    protected float tileWidth(){return Math.max(0,(w-padding*2-rowGap*(columns-1))/columns);}
    protected int rows(){return (items.size()+columns-1)/columns;}
    @Override protected float maxScroll(){return Math.max(0,rows()*stride()-rowGap-(h-padding*2));}
    /** The tile under an absolute point, or -1 in a gap. */
    @Override protected int indexAt(float px,float py){
        float lx=px-ax-padding,ly=py-ay-padding+scroll,pitch=tileWidth()+rowGap;
        int col=(int)Math.floor(lx/pitch),row=(int)Math.floor(ly/stride()),index=row*columns+col;
        return lx>=0&&ly>=0&&col<columns&&index<items.size()&&lx-col*pitch<=tileWidth()&&ly-row*stride()<=rowHeight?index:-1;
    }
    @Override protected float rowTop(int index){return index/columns*stride();}

    @Override protected void paint(Painter g){
        Theme t=theme();
        if(glass)glassPart(g,ax,ay,w,h,t.panelRadius,0,t.accent,0,t.blur);
        pushContentClip(g);
        try{
            g.clip(rect().intersect(clip));
            float shown=motion("scroll",scroll,28,.98f),tile=tileWidth(),size=t.fontSize;
            int hover=hovered&&ui!=null?indexAt(ui.pointerX(),ui.pointerY()):-1;
            for(int i=0;i<items.size();i++){
                float x=ax+padding+i%columns*(tile+rowGap),y=ay+padding+rowTop(i)-shown;
                if(y+rowHeight<ay||y>ay+h)continue;
                boolean on=i==selected;String label=items.get(i);
                glassPart(g,x,y,tile,rowHeight,t.radius,(on?t.selectedTint:0)+(i==hover?t.hoverTint:0),t.accent,on?.26f:0,t.blur);
                g.text(label,x+(tile-g.textWidth(label,size))/2,y+(rowHeight-size)/2,size,ink());
            }
        }finally{popContentClip(g);g.clip(clip);}
    }
}
