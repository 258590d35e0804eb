/*
 * Drives a MIDP menu screen: a tree of kXMLElement nodes is shown one level at a time as a
 * scrolling list of CUiElement rows, or, once a CANVAS node is opened, handed to a CUiCanvas that
 * takes keys and painting below the header. Key presses go to do_key, which moves the selection,
 * forwards keys to the selected row or canvas, descends into child nodes and climbs back on the
 * right soft key. A timer task replays held arrow keys into the same method, and a background
 * thread ticks the canvas and repaints every half second. paint draws the list or canvas, a header
 * with the Bluetooth link and send state, and hint icons. The constructor builds the first page
 * before calling start, since painting and key repeat read MenueElements and XMLShow.
 */
package fendarel;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import nanoxml.kXMLElement;

public class RootCanvas extends GameCanvas  {
   /**
    * Set by the constructor to the instance being built.
    */
   public static RootCanvas myInstance=null;
   /**
    * Node whose children are the rows being listed; opening a canvas never replaces it, so it
    * stays on the page the canvas was opened from, which the back handling relies on.
    */
   kXMLElement XMLShow;
   /**
    * When true, keys, painting and timer ticks go to active_canvas instead of the list, so
    * active_canvas must be non-null whenever this is true.
    */
   boolean canvas_mode=false;
   CUiCanvas active_canvas=null;
   int count=0;
   String title="(c) J.Doe 1.01";
   /**
    * Placeholder row so the first showPage call has an element to deinit before the array is
    * replaced.
    */
   CUiElement MenueElements[]={
           new CUiElementSlider("Dummy",31,0,100)
           };
   /**
    * Index into MenueElements; paint and do_key index the array with it directly, so it must stay
    * within 0..length-1.
    */
   int selected=0;
   /**
    * Pixel offset by which the list is scrolled up under the header; paint adjusts it one step per
    * call and clamps it at zero.
    */
   int view_start_pos=0;
   /**
    * Background loop started by its own constructor; it has no exit, and an exception from a tick
    * or repaint is printed and the loop goes on.
    */
   private static class StatusTimerThread extends Thread {
      private final RootCanvas owner;

      public StatusTimerThread(RootCanvas a) {
         super();
         owner=a;
         start();
      }

      @Override
      public void run() {
         while (true) {
            try {
               // In canvas mode the canvas gets its timer tick first, then a repaint is requested,
               // so the header status is redrawn even when no key is pressed.
               sleep(500);
               if (owner.canvas_mode)
                 owner.active_canvas.timer();
               owner.repaint();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   Timer t;   
   Timer key_t;
   
   /**
    * Arrow key currently held, or 0; written on the key event thread and read by KeyRepeatTask on
    * the timer thread.
    */
   private int last_key=0;

   /**
    * Repeat state machine ticked every 150 ms by key_t. Example: on the first tick after an arrow
    * press it arms with preclock 3, the next three ticks count down to 0, and from the fifth tick
    * on the key is replayed every 150 ms until release sets last_key to 0, which disarms it on the
    * following tick. The press itself was already handled by keyPressed.
    */
   private static class KeyRepeatTask extends TimerTask {
      boolean running;
      int preclock;
      private final RootCanvas owner;
      public KeyRepeatTask(RootCanvas a) {
         super();
         owner=a;
         running=false;
         preclock=0;
      }
      
      @Override
      public void run() {
         if (running==false){
            if (owner.last_key!=0) {
               running=true;
               preclock=3;
            }
         }else {
            if (owner.last_key==0){
               running=false;
            } else if (preclock==0) {
               // Runs on the Timer thread, not the key event thread, so do_key is entered from
               // both; it is synchronized, so one key is handled at a time.
               owner.do_key(owner.last_key);
            }else
               preclock--;
         }
      }
   }
   
  /**
   * Compared directly with the raw keyCode given to keyPressed, not mapped through game actions.
   */
  public static final int LEFT_FN=-6;
  public static final int RIGHT_FN=-7;
  public static final int UP=-1;
  public static final int DOWN=-2;
  public static final int RIGHT=-4;
  public static final int LEFT=-3;
  public static final int FIRE=-5;
  public static final int CLEAR=-8;
  
  
   Image image_logo;
   Image image_select;
   Image image_left;
   Image image_right;
   Image image_off;
   Image image_on;
   Image image_back;
   Image image_background=null;
   Image image_lock;
   boolean blink=false;
   public static boolean running=false;
   
   /**
    * Builds one row per child of XMLShow, in child order, chosen by a case-insensitive Type
    * attribute; a child without a listed Type becomes a folder named after its tag if it has
    * children, else a slider. Every new row is init'ed only after the whole array is filled.
    * Selection and scroll reset to 0, so callers restore the cursor from Sel afterwards.
    */
   void showPage(){
      selected=0;
      view_start_pos=0;
      Vector VPanels =XMLShow.getChildren();
      
      // The old rows are released before the array reference is dropped.
      for (int i=0;i< MenueElements.length ;i++ )
         MenueElements[i].deinit();
      MenueElements=new CUiElement[VPanels.size()];
      for (int i=0;i< VPanels.size() ;i++ ) {
         kXMLElement XMLPanel=(kXMLElement)(VPanels.elementAt(i));
         if (XMLPanel.getAttribute("Type","").equalsIgnoreCase("Bar")) {
            MenueElements[i]=new CUiElementBar(XMLPanel);
         } else if (XMLPanel.getAttribute("Type","").equalsIgnoreCase("Activate")) {
            MenueElements[i]=new CUiElementActivate(XMLPanel);
         }else if (XMLPanel.getAttribute("Type","").equalsIgnoreCase("Slider")) {
            MenueElements[i]=new CUiElementSlider(XMLPanel);
         }else if (XMLPanel.getAttribute("Type","").equalsIgnoreCase("Folder")) {
            MenueElements[i]=new CUiElementFolder(XMLPanel);
         }else if (XMLPanel.getAttribute("Type","").equalsIgnoreCase("Toggel")) {
            MenueElements[i]=new CUiElementToggel(XMLPanel);
         }else if (XMLPanel.getAttribute("Type","").equalsIgnoreCase("Choice")) {
            MenueElements[i]=new CUiElementChoice(XMLPanel);
         }else if (XMLPanel.getAttribute("Type","").equalsIgnoreCase("Trimmer")) {
            MenueElements[i]=new CUiElementTrimer(XMLPanel);
         }else if (XMLPanel.getAttribute("Type","").equalsIgnoreCase("TsRotate")) {
            MenueElements[i]=new CUiElementTsRotate(XMLPanel);
         }else{
            ///Type=Panel?
            if (XMLPanel.getChildren().size()>0)
               MenueElements[i]=new CUiElementFolder(XMLPanel.getName());
            else
               MenueElements[i]=new CUiElementSlider(XMLPanel);
         }
      }
      for (int i=0;i< MenueElements.length ;i++ )
         MenueElements[i].init();
   }

   /**
    * Loads icon images from the jar; an IOException ends loading silently, leaving the failing
    * image and every later one null. The on/off pair is chosen by the locale suffix.
    */
   void load_images() {
      try {
         image_logo = Image.createImage("/fendarel/logo32x32_trans.png");
         image_select = Image.createImage("/fendarel/select.png");
         image_left = Image.createImage("/fendarel/left.png");
         image_right = Image.createImage("/fendarel/right.png");
         if (kXMLElement.locale_suffix.equalsIgnoreCase("de")) {
            image_off = Image.createImage("/fendarel/off_de.png");
            image_on = Image.createImage("/fendarel/on_de.png");
         } else {
            image_off = Image.createImage("/fendarel/off.png");
            image_on = Image.createImage("/fendarel/on.png");
         }
         image_back = Image.createImage("/fendarel/back.png");
         image_lock = Image.createImage("/fendarel/lock.png");
      } catch (IOException e) {
         //zur zeit nicht schlimm
      }
   }

   /**
    * Starts the status thread and schedules key repeat to begin 150 ms after start and then run
    * every 150 ms.
    */
   void start() {
      load_images();
      t=new Timer();
      new StatusTimerThread(this);
      key_t=new Timer();
      key_t.scheduleAtFixedRate(new KeyRepeatTask(this),150,150);
      repaint();
   }
   
   @Override
   public void paint(Graphics g) {
      // Draws back to front: white fill, background picture, list or canvas, header, then bottom
      // icons; the header comes after the content so rows scrolled above the top are hidden behind
      // it.
      blink=!blink;
      int w=getWidth();
      int h=getHeight();
      g.setColor(0xFFFFFF);
      g.fillRect(0,0,w,h);
      Font font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
      int fontHeight=font.getHeight();
      g.setFont(font);
      int header_h=fontHeight*2;
      try{
         // The background is scaled once to a third of the width and the height below the header,
         // then cached; if loading or scaling throws IOException the unscaled image is loaded
         // instead, and if that fails too the field stays null.
         if (image_background == null)
            image_background = CTools.scale(Image.createImage("/fendarel/background.png"),w/3,h-(header_h));
      }catch (IOException ex) {
         try {
         image_background = Image.createImage("/fendarel/background.png");
         } catch (IOException ex1) {
         }
      }
      g.drawImage(image_background,w,header_h,Graphics.TOP|Graphics.RIGHT);
      if (canvas_mode) {
         active_canvas.paint(g,0,header_h,w,h-header_h);
      } else {
         // Scrolling moves one step per paint. Example: fontHeight 12 gives header_h 24; with h
         // 200 and rows 30 high, selecting row 5 gives selected_h 150, which is at least
         // 200-24-30-25 = 121, so view_start_pos becomes 35; on the next paint selected_h is 115
         // and nothing moves.
         int selected_h=-view_start_pos;
         for (int i=0; i<selected;i++)
            selected_h+=MenueElements[i].getHeight(fontHeight);
         if (selected_h>=h-header_h-MenueElements[selected].getHeight(fontHeight)-25)
            view_start_pos+=MenueElements[selected].getHeight(fontHeight)+5;
         // A row above the top edge scrolls the list up by its height plus 5, and the clamp keeps
         // the first row from ever starting below the header.
         if (selected_h<0)
            view_start_pos-=MenueElements[selected].getHeight(fontHeight)+5;
         if (view_start_pos<0) view_start_pos=0;
         int he=0;
         // Every row is painted, including those off screen; the highlight is filled before the
         // row so the row draws over it.
         for (int i=0;i<MenueElements.length;i++) {
            int ele_he=MenueElements[i].getHeight(fontHeight);
            int y_pos=header_h+he-view_start_pos;
            if (i==selected) {
               g.setColor(0x8080FF);
               g.fillRoundRect(3,y_pos,w-6,ele_he,fontHeight/2,fontHeight/2);
            }
            MenueElements[i].paint(g,0,y_pos,w,ele_he);
            he+=ele_he;
         }
      }
      // Header of two font lines, with the title at x 30 on the second line and status boxes
      // right-aligned 5 pixels from the edge.
      g.setColor(0xC8C8C8);
      g.fillRect(0,0,w,fontHeight*2);
      g.setColor(0xFFFFFF);
      g.drawString(title,30,fontHeight,Graphics.LEFT|Graphics.TOP);
      /* Transmisson state */
      g.setColor(0);
      // With Bluetooth active the first header line shows the link status and the second the send
      // state, each as black text in a rounded box whose fill color depends on the state.
      if (CMainClass.bt_active) {
         int status=CBtConnection.getInstance().getStatus();
         // Fallback for a status without a case, showing the raw status number.
         String rec_txt = "verbunden s="+status;
         if (kXMLElement.locale_suffix.equalsIgnoreCase("de")) {
            switch (status) {
               case 1 :{
                  rec_txt="starte Verbindung";
                  g.setColor(0x80);
               } break;
               case 2 :{
                  rec_txt="oeffne Verbindung";
                  g.setColor(0xC0);
               } break;
               case 3 :{
                  rec_txt="verbindung geoeffnet";
                  g.setColor(0xC0);
               } break;
               case 14 :{
                  rec_txt="empfange Daten";
                  g.setColor(0xFF00);
               } break;
               case 4 :{
                  rec_txt="keine Daten";
                  g.setColor(0xF0F030);
               } break;
            }
         } else {
            switch (status) {
               case 1 :{
                  rec_txt="staring Connection";
                  g.setColor(0x80);
               } break;
               case 2 :{
                  rec_txt="open Connection";
                  g.setColor(0xC0);
               } break;
               case 3 :{
                  rec_txt="Connection Opened";
                  g.setColor(0xC0);
               } break;
               case 14 :{
                  rec_txt="Reciving Data";
                  g.setColor(0xFF00);
               } break;
               case 4 :{
                  rec_txt="No Data";
                  g.setColor(0xF0F030);
               } break;
            }
         }
         // Box width is the text width plus 2 pixels and ends at w-5, the same point the text is
         // right-aligned to.
         int b=g.getFont().stringWidth(rec_txt)+2;
         g.fillRoundRect(w-5-b,0,b,fontHeight,fontHeight/2,fontHeight/2);
         g.setColor(0);
         g.drawString(rec_txt,w-5,0,Graphics.RIGHT|Graphics.TOP);
         /* Sende state */
         String txt="";
         if (kXMLElement.locale_suffix.equalsIgnoreCase("de")) {
            switch (CBtConnection.getInstance().getSending()) {
               case 0:{
                  txt="bereit";
                  g.setColor(0xF000);
               } break;
               case 1:{
                  txt="sende...";
                  g.setColor(0xFF8080);
               } break;
               case 2:{
                  txt="Timeout!!";
                  g.setColor(0xFF0000);
               } break;
               case 3: {
                  txt="CSUM Error!!";
                  g.setColor(0xFF2020);
               } break;
            }
         } else {
            switch (CBtConnection.getInstance().getSending()) {
               case 0: {
                  txt="ready";
                  g.setColor(0xF000);
               } break;
               case 1: {
                  txt="transmitting...";
                  g.setColor(0xFF8080);
               } break;
               case 2: {
                  txt="Timeout!!";
                  g.setColor(0xFF0000);
               } break;
               case 3: {
                  txt="CSUM Error!!";
                  g.setColor(0xFF2020);
               } break;
            }
         }
         b=g.getFont().stringWidth(txt)+2;
         g.fillRoundRect(w-5-b,fontHeight,b,fontHeight,fontHeight/2,fontHeight/2);
         g.setColor(0);
         g.drawString(txt,w-5,fontHeight,Graphics.RIGHT|Graphics.TOP);
      } else {
         // Without Bluetooth only the first header line is used.
         String txt="";
         if (kXMLElement.locale_suffix.equalsIgnoreCase("de"))
            txt="nicht verbunden";
         else
            txt="not connected";
         int b=g.getFont().stringWidth(txt)+2;
         g.setColor(0x800000);
         g.fillRoundRect(w-5-b,0,b,fontHeight,fontHeight/2,fontHeight/2);
         g.setColor(0);
         g.drawString(txt,w-5,0,Graphics.RIGHT|Graphics.TOP);
      }
      // The logo is drawn after the grey bar so it sits on top of it; it is skipped when loading
      // failed.
      if(image_logo!=null)
         g.drawImage(image_logo,0,0,Graphics.LEFT|Graphics.TOP);
   //////// BOTTOM /////////////
      if (!canvas_mode) {
         // The icons at the bottom depend on the selected element's isOfType code. TYPE_SELECT and
         // TYPE_FIRE show select, TYPE_RIGHT_LEFT shows left/right, TYPE_ON_OFF shows off/on, and
         // TYPE_RIGHT_LEFT_FIRE shows all three.
         switch (MenueElements[selected].isOfType()) {
            case CUiElement.TYPE_SELECT:
            case CUiElement.TYPE_FIRE:
               g.drawImage(image_select,w/2,h,Graphics.HCENTER|Graphics.BOTTOM); break;
            case CUiElement.TYPE_RIGHT_LEFT:
               g.drawImage(image_left,w/4,h,Graphics.LEFT|Graphics.BOTTOM);
               g.drawImage(image_right,w*3/4,h,Graphics.RIGHT|Graphics.BOTTOM);
               break;
            case CUiElement.TYPE_ON_OFF:
               g.drawImage(image_off,w/4,h,Graphics.LEFT|Graphics.BOTTOM);
               g.drawImage(image_on,w*3/4,h,Graphics.RIGHT|Graphics.BOTTOM);
               break;
            case CUiElement.TYPE_RIGHT_LEFT_FIRE:
               g.drawImage(image_select,w/2,h,Graphics.HCENTER|Graphics.BOTTOM);
               g.drawImage(image_left,w/4,h,Graphics.LEFT|Graphics.BOTTOM);
               g.drawImage(image_right,w*3/4,h,Graphics.RIGHT|Graphics.BOTTOM);
               break;
         }
      }
      // The back icon shows on every page whose tag is not PANELS, and always while a canvas is
      // open.
      if (!XMLShow.getName().equalsIgnoreCase("PANELS") || canvas_mode)
         g.drawImage(image_back,w,h,Graphics.BOTTOM|Graphics.RIGHT);
   }
   @Override
   public void keyReleased(int keyCode) {
      // Any release stops key repeat, even of a key other than the one held.
      last_key=0;
   }
   
   @Override
   public void keyPressed(int keyCode) {
      // The press is handled at once; afterwards only arrow keys are remembered for repeat, and
      // any other key cancels a repeat in progress.
      do_key(keyCode);
      switch(keyCode) {
         case LEFT:
         case RIGHT:
         case UP:
         case DOWN:
            last_key=keyCode;
            break;
         default:
            last_key=0;
      }
   }

   /**
    * In canvas mode every key goes to the canvas; otherwise arrows move the selection or adjust
    * the selected row, and FIRE on a select-type row opens the child node. Afterwards the right
    * soft key, or a canvas whose auto_back returns true, leads back one step, and the method
    * always ends with a repaint.
    */
   public synchronized void do_key(int keyCode) {
      if (canvas_mode) {
         active_canvas.keycode(keyCode);
      } else  {
         switch(keyCode) {
            case UP:
               // leave and enter are called even when the selection is already at the end and does
               // not move.
               MenueElements[selected].leave();
               if (selected>0)
                  selected--;
               MenueElements[selected].enter();
               break;
            case DOWN:
               MenueElements[selected].leave();
               if (selected<MenueElements.length-1)
                  selected++;
               MenueElements[selected].enter();
               break;
            case RIGHT:
                  MenueElements[selected].keycode(keyCode);
               break;
            case LEFT:
                  MenueElements[selected].keycode(keyCode);
               break;
            case FIRE:
               switch (MenueElements[selected].isOfType()) {
                  case CUiElement.TYPE_SELECT:{
                     // The current cursor is saved in this page's Sel attribute before descending,
                     // so coming back restores it.
                     Vector VPanels =XMLShow.getChildren();
                     XMLShow.setAttribute("Sel",""+selected);
                     kXMLElement XMLNew=(kXMLElement)(VPanels.elementAt(selected));
                     // A child marked Testmode True sets register 220 to 2 on entry; leaving such
                     // a page with the back key sets it to 0.
                     if (XMLNew.getAttribute("Testmode","").equalsIgnoreCase("True")) {
                        CRegister.getInstance().setRegister(220,2);
                     }
                     title=XMLNew.getAttribute("Name","");
                     // A CANVAS child opens a canvas chosen by CanvasType while XMLShow stays on
                     // the current page; the Exit type calls quitApp and installs a placeholder
                     // canvas so the rest of this method still has one to call.
                     if (XMLNew.getName().equalsIgnoreCase("CANVAS")) {
                        canvas_mode=true;
                        if (XMLNew.getAttribute("CanvasType","").equalsIgnoreCase("Trim")) {
                           active_canvas=new CUiCanvasTrim(XMLNew);
                        }
                        if (XMLNew.getAttribute("CanvasType","").equalsIgnoreCase("Selector")) {
                           active_canvas=new CUiCanvasSelector(XMLNew);
                        } else if (XMLNew.getAttribute("CanvasType","").equalsIgnoreCase("Bluetooth")) {
                           active_canvas=new CUiCanvasBt(XMLNew);
                        } else if (XMLNew.getAttribute("CanvasType","").equalsIgnoreCase("Text")) {
                           active_canvas=new CUiCanvasText(XMLNew);
                        } else if (XMLNew.getAttribute("CanvasType","").equalsIgnoreCase("Exit")) {
                           CMainClass.quitApp();
                           active_canvas=new CDummyCanvas();
                        }
                        active_canvas.init();
                     }else{
                        canvas_mode=false;
                        XMLShow=XMLNew;
                        showPage();
                        // The new page's own Sel attribute, default 0, puts the cursor back where
                        // it was when the page was last left.
                        selected= XMLShow.getAttribute("Sel",0);
                     }
                  } break;
                  default : MenueElements[selected].keycode(keyCode);
               }
               break;
            // The right soft key is kept from the row, since it is handled as back below.
            default :if (keyCode!=RIGHT_FN)
               MenueElements[selected].keycode(keyCode);
         }
      }
      // Runs after the key was handled, so a canvas whose auto_back turns true while processing
      // this key is closed in the same call; nothing happens when XMLShow has no parent.
      if (keyCode==RIGHT_FN || (canvas_mode && active_canvas.auto_back()) ) {
          if (XMLShow.getParent() != null) {
            // Closing a canvas returns to the list it was opened from and restores that page's
            // title; the list was not rebuilt, so the old selection still fits it.
            if (canvas_mode) {
               active_canvas.deinit();
               canvas_mode=false;
               active_canvas=null;
               title=XMLShow.getAttribute("Name","");
            }else{
               // A page whose parent is named ROOT is the top level and is not left.
               if (!XMLShow.getParent().getName().equalsIgnoreCase("ROOT")) {
                  MenueElements[selected].leave();
                  XMLShow.setAttribute("Sel",""+selected);
                  if (XMLShow.getAttribute("Testmode","").equalsIgnoreCase("True")) {
                     CRegister.getInstance().setRegister(220,0);
                  }
                  XMLShow=XMLShow.getParent();
                  title=XMLShow.getAttribute("Name","");
                  showPage();
                  selected= XMLShow.getAttribute("Sel",0);
                  // The restored row gets enter here; the FIRE descent path does not call it.
                  MenueElements[selected].enter();
               }
            }
         }
      }
      repaint();
   }
   
   /**
    * Builds the first page from the root node, then reads the first record of the VStabi record
    * store, created if missing, as a String in the platform default charset and passes it to a new
    * CBtConnection. When no record is found, or a RecordStoreException is thrown before one is,
    * the Bluetooth canvas of the root's first CANVAS child opens instead; the exception message is
    * added to the text canvas.
    */
   RootCanvas(boolean suppressKeyEvents,kXMLElement XMLRoot) {
      super(suppressKeyEvents);
      RootCanvas.myInstance=this;
      boolean adresse_fragen=true;
      RecordEnumeration recordEnumeration=null;
     setFullScreenMode(true);
      XMLShow=XMLRoot;
      showPage();
      try {
         RecordStore store = RecordStore.openRecordStore("VStabi", true);
         if (store.getNumRecords()>0) {
            recordEnumeration = store.enumerateRecords(null,null, false);
            if (recordEnumeration.hasNextElement()) {
               String adresse=new String(recordEnumeration.nextRecord());
               CUiCanvasText.addText("adresse gefunden "+adresse);
               new CBtConnection(adresse);
               adresse_fragen=false;
            }
         }
         store.closeRecordStore();
      } catch (RecordStoreException ex) {
         CUiCanvasText.addText("Read BT Adress store exeption: "+ex.getMessage());
      }
      if (adresse_fragen) {
         canvas_mode=true;
         active_canvas=new CUiCanvasBt(XMLRoot.getFirstChildNamed("CANVAS"));
         active_canvas.init();
      }
      // start comes last, so the status thread and repeat timer only run once the page and any
      // canvas are set up.
      start();
   }
}
