/*
 * Client screen showing six component health values, passed in with a car id in
 * VehicleDamageSystem.PARTS order, as colored tiles. Clicking a damaged tile selects it. Clicking
 * the START REPAIR area with a selection sends the car id and the selected index through
 * MechanicNetwork.select, and the screen stays open. Rendering and click handling each compute the
 * same centered 420x270 panel and tile positions, so layout changes must be made in both places.
 */
package nl.caltevel.racing;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class VehicleRepairScreen extends Screen {
    private final int car;
    private final int[] hp;
    /**
     * -1 means no selection. Clicks only ever select a part whose health is below 100.
     */
    private int selected=-1;
    /**
     * Labels are indexed the same way as hp.
     */
    private final String[] names={"BODY","ENGINE","FRONT LEFT","FRONT RIGHT","REAR LEFT","REAR RIGHT"};

    public VehicleRepairScreen(int car,int[] hp) {
        super(Component.m_237113_("Vehicle Repair"));
        this.car=car;
        this.hp=hp;
    }

    public static void open(int car,int[] hp) {
        Minecraft.m_91087_().m_91152_(new VehicleRepairScreen(car,hp));
    }

    @Override
    public void m_88315_(GuiGraphics g,int mx,int my,float pt) {
        m_280273_(g);
        int w=420;
        int h=270;
        int x=(this.f_96543_-w)/2;
        int y=(this.f_96544_-h)/2;
        g.m_280509_(x,y,x+w,y+h,0xF0182027);
        g.m_280509_(x,y,x+w,y+3,0xFF19D7E5);
        g.m_280056_(this.f_96547_,"VEHICLE REPAIR",x+18,y+15,0xFF19D7E5,false);
        g.m_280056_(this.f_96547_,"Select a damaged component to repair",x+18,y+32,0xFFB8C5CC,false);

        // Body and engine stack in the left column at y+55 and y+93, and the four wheels form a
        // 2x2 grid from y+131 with columns 194 apart. Example: i=5 gives col 1 and row 1, so the
        // tile sits at x+212, y+169.
        for(int i=0;i<6;i++){
            int col=i<2?0:(i-2)%2;
            int row=i<2?i:(i-2)/2;
            int bx=i<2?x+18:x+18+col*194;
            int by=i<2?y+55+i*38:y+131+row*38;
            button(g,bx,by,182,30,i,mx,my);
        }

        g.m_280056_(this.f_96547_,"REQUIRED PART",x+18,y+214,0xFFFFC34D,false);
        // Indices 2 to 5 are the wheels, which all share one part requirement.
        String req=selected==0?"1x Body Parts":selected==1?"1x Engine Parts":selected>=2?"1x Automobility Wheel / Spare Wheel":"Select a component";
        g.m_280056_(this.f_96547_,req,x+18,y+231,0xFFFFFFFF,false);
        // The repair button is only highlighted when the selected part is still below 100.
        int bc=selected>=0&&hp[selected]<100?0xFF167E86:0xFF3A4248;
        g.m_280509_(x+250,y+215,x+402,y+251,bc);
        g.m_280137_(this.f_96547_,"START REPAIR",x+326,y+229,0xFFFFFFFF);
        super.m_88315_(g,mx,my,pt);
    }

    private void button(GuiGraphics g,int x,int y,int w,int h,int i,int mx,int my) {
        boolean hover=mx>=x&&mx<x+w&&my>=y&&my<y+h;
        boolean sel=selected==i;
        // Green at 100, amber above 60, red otherwise.
        int c=hp[i]>=100?0xFF174A2D:hp[i]>60?0xFF665517:0xFF642525;
        // Adds 0x15 to each RGB channel to brighten the tile. Every base channel is low enough
        // that no channel carries into the next.
        if(sel||hover)c+=0x151515;
        g.m_280509_(x,y,x+w,y+h,c);
        g.m_280056_(this.f_96547_,names[i],x+8,y+6,0xFFFFFFFF,false);
        int hc=hp[i]>=100?0xFF55FF77:hp[i]>60?0xFFFFD34E:0xFFFF5555;
        g.m_280056_(this.f_96547_,hp[i]+"%"+(hp[i]>=100?"  GOOD":"  DAMAGED"),x+8,y+17,hc,false);
    }

    @Override
    public boolean m_6375_(double mx,double my,int b) {
        int w=420;
        int h=270;
        int x=(this.f_96543_-w)/2;
        int y=(this.f_96544_-h)/2;
        for(int i=0;i<6;i++){
            int col=i<2?0:(i-2)%2;
            int row=i<2?i:(i-2)/2;
            int bx=i<2?x+18:x+18+col*194;
            int by=i<2?y+55+i*38:y+131+row*38;
            // Clicks on undamaged tiles fall through, leaving the selection unchanged.
            if(mx>=bx&&mx<bx+182&&my>=by&&my<by+30&&hp[i]<100){
                selected=i;
                return true;
            }
        }
        // Sends only the request. The screen and the hp values shown are not updated here.
        if(selected>=0&&mx>=x+250&&mx<x+402&&my>=y+215&&my<y+251){
            MechanicNetwork.select(car,selected);
            return true;
        }
        return super.m_6375_(mx,my,b);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
