/*
 * Client screen for a three-stage timing game: a marker circles a ring, and the player must press
 * 1, 2 and 3 in turn as it passes each of three target angles drawn from the seed. Each hit
 * advances the stage and resets the tick count. A miss or closing the screen reports failure
 * through MechanicNetwork.result, while clearing stage 3 reports success. done stops a second
 * report.
 */
package nl.caltevel.racing;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class CarRepairTimingScreen extends Screen {
    private final int entityId;
    private int stage=1, ticks=0;
    private final double[] targets=new double[3];
    private boolean done;
    /**
     * A given seed always yields the same three targets, each in [0, 2π).
     */
    private CarRepairTimingScreen(int id,int seed){ super(Component.m_237113_("Vehicle Repair")); entityId=id; Random r=new Random(seed); for(int i=0;i<3;i++) targets[i]=r.nextDouble()*Math.PI*2; }
    public static void open(int id,int seed){ Minecraft.m_91087_().m_91152_(new CarRepairTimingScreen(id,seed)); }
    @Override public void m_86600_(){ ticks++; }
    /**
     * Mouse clicks are consumed so they cannot affect the game.
     */
    @Override public boolean m_6375_(double x,double y,int b){ return true; }
    @Override public boolean m_7933_(int key,int scan,int mod){
        if(done) return true; int expected=stage==1?GLFW.GLFW_KEY_1:stage==2?GLFW.GLFW_KEY_2:GLFW.GLFW_KEY_3;
        if(key==expected){ confirmTiming(); return true; }
        return super.m_7933_(key,scan,mod);
    }
    private void confirmTiming(){
        // The marker moves 0.125, 0.15 and 0.175 radians per tick in stages 1 to 3. The tolerance
        // shrinks from 0.34 to 0.285 to 0.23. atan2 wraps the difference into [-π, π], so a target
        // just past zero still matches. For example, stage 1 at 20 ticks gives angle 2.5; a target
        // of 2.7 is 0.2 away, which passes.
        double angle=(ticks*(0.10+stage*0.025))%(Math.PI*2);
        double distance=Math.abs(Math.atan2(Math.sin(angle-targets[stage-1]),Math.cos(angle-targets[stage-1])));
        double tol=0.34-(stage-1)*0.055;
        if(distance>tol){ done=true; MechanicNetwork.result(entityId,false); m_7379_(); return; }
        stage++; ticks=0; if(stage>3){ done=true; MechanicNetwork.result(entityId,true); m_7379_(); }
    }
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){
        m_280273_(g); int cx=f_96543_/2, cy=f_96544_/2; int r=72;
        g.m_280137_(f_96547_,"VEHICLE REPAIR",cx,cy-112,0xFFFFFFFF); g.m_280137_(f_96547_,"Press keyboard keys 1 → 2 → 3 when the marker reaches each highlighted point",cx,cy-94,0xFFBFC8D0); g.m_280137_(f_96547_,"PRESS "+stage+"  •  STAGE "+stage+" / 3",cx,cy+94,0xFFFFD45A);
        for(int i=0;i<96;i++){ double a=i*Math.PI*2/96; int x=(int)(cx+Math.cos(a)*r), y=(int)(cy+Math.sin(a)*r); g.m_280509_(x-1,y-1,x+2,y+2,0xFF56616A);} 
        for(int i=0;i<3;i++){ double a=targets[i]; int x=(int)(cx+Math.cos(a)*r), y=(int)(cy+Math.sin(a)*r); int col=i==stage-1?0xFF55FF66:i<stage-1?0xFF777777:0xFFBBBBBB; g.m_280509_(x-7,y-7,x+8,y+8,col); g.m_280137_(f_96547_,Integer.toString(i+1),x,y-4,0xFF101010);} 
        // The marker uses the same angle formula as confirmTiming, so the position drawn is the
        // position judged.
        double a=(ticks*(0.10+stage*0.025))%(Math.PI*2); int x=(int)(cx+Math.cos(a)*r),y=(int)(cy+Math.sin(a)*r); g.m_280509_(x-4,y-4,x+5,y+5,0xFFFF4444); super.m_88315_(g,mx,my,pt);
    }
    @Override public boolean m_7043_(){ return false; }
    /**
     * Closing early counts as a failure; confirmTiming sets done before closing, so a finished
     * game is not reported twice.
     */
    @Override public void m_7379_(){ if(!done){ done=true; MechanicNetwork.result(entityId,false);} super.m_7379_(); }
}
