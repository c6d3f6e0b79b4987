package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Ui;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Read-only browser of the local disk behind a button. It starts in the user's home and lists a
 * folder, folders first and at most LIMIT entries, read on a background thread that hands the
 * list back through Ui.post. A double click or Enter on a folder goes into it, "上一级" goes up,
 * and on a file reports it to onSelect and closes. Nothing is written, renamed or deleted.
 */
public class FilePicker extends Widget {
    protected static final int LIMIT=2000;
    /** One listed entry; folder is read with the listing, off the UI thread. */
    protected static class Item { final Path path; final boolean folder; Item(Path path,boolean folder){this.path=path;this.folder=folder;} }
    protected final boolean directories;
    protected Path folder, chosen;
    private Consumer<Path> select;
    private final List<Item> shown=new ArrayList<>();
    /** Raised by each load; a listing that arrives for an older one is dropped. */
    private int generation;
    private Panel browser;
    private ListBox list;
    private Label where, status;

    public FilePicker(){this(false);}
    /** With directories, only folders are listed and a button reports the folder shown. */
    protected FilePicker(boolean directories){this.directories=directories;focusable=true;w=240;h=40;}
    public FilePicker onSelect(Consumer<Path> action){select=action;return this;}

    @Override public void activate(){
        super.activate();if(!enabled||ui==null)return;
        if(folder==null)folder=Paths.get(System.getProperty("user.home"));
        browser=new Panel();browser.bounds(0,0,440,360);
        list=new ListBox(){@Override public void event(UiEvent e){
            super.event(e);
            if(selected>=0&&(e.type==UiEvent.Type.DOWN&&e.button==1&&e.clicks>=2||e.type==UiEvent.Type.KEY&&e.key==KeyEvent.VK_ENTER))open(shown.get(selected));
        }};
        list.glass(false).padding(4).bounds(12,52,416,252);
        where=new Label();where.bounds(12,12,300,30);
        status=new Label().size(12);status.bounds(12,316,260,24);
        Button up=new Button("上一级");up.bounds(328,10,100,32);
        up.onClick(b->{if(folder.getParent()!=null)load(folder.getParent());});
        browser.add(list);browser.add(where);browser.add(up);browser.add(status);
        if(directories){Button pick=new Button("选择此目录").primary(true);pick.bounds(288,310,140,38);pick.onClick(b->choose(folder));browser.add(pick);}
        ui.popup(browser,ax,ay+h+6);
        load(folder);
    }
    protected void open(Item item){if(item.folder)load(item.path);else choose(item.path);}
    protected void choose(Path path){chosen=path;if(ui!=null)ui.close(browser);if(select!=null)select.accept(path);}

    protected void load(Path dir){
        folder=dir;int ticket=++generation;Ui owner=ui;boolean onlyFolders=directories;
        shown.clear();list.items(List.of());where.text(dir.toString());status.text("读取中…");
        Thread reader=new Thread(()->{
            List<Item> found=new ArrayList<>();String note;
            try(DirectoryStream<Path> entries=Files.newDirectoryStream(dir)){
                for(Path path:entries){boolean isFolder=Files.isDirectory(path);if(isFolder||!onlyFolders)found.add(new Item(path,isFolder));}
                found.sort(Comparator.comparing((Item i)->!i.folder).thenComparing(i->i.path.getFileName().toString(),String.CASE_INSENSITIVE_ORDER));
                note=found.size()>LIMIT?"显示前 "+LIMIT+" 项，共 "+found.size()+" 项":found.size()+" 项";
            }catch(Exception e){found.clear();note="无法读取此目录";}
            List<Item> result=new ArrayList<>(found.subList(0,Math.min(LIMIT,found.size())));String text=note;
            owner.post(()->{if(ticket==generation)show(result,text);});
        },"file-picker");
        reader.setDaemon(true);reader.start();
    }
    private void show(List<Item> items,String note){
        shown.clear();shown.addAll(items);List<String> names=new ArrayList<>();
        for(Item item:items)names.add(item.path.getFileName()+(item.folder?"/":""));
        list.items(names);status.text(note);
    }

    @Override protected void paint(Painter g){
        surface(g);float size=theme().fontSize;
        g.clip(rect().inset(4).intersect(clip));
        if(chosen!=null)g.text(chosen.toString(),ax+14,ay+(h-size)/2,size,ink());
        else g.text(directories?"选择目录…":"选择文件…",ax+14,ay+(h-size)/2,size,theme().muted);
        g.clip(clip);
    }
}
