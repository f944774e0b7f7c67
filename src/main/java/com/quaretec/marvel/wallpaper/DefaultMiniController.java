/*
 * Runs a live-wallpaper scene built from paired textured planes that the shared TweenManager fades
 * by alpha. updateFrame drives two separate timers. One timer cross-fades two mask planes back and
 * forth, and each mask alternates between textures 0 and 1. The other timer cross-fades a front
 * pair and a back pair (each a character plus a background) through four character slots, each
 * slot with its own position and scale entry. Each fade is started by a flag-guarded method and
 * finished by a callback that flips the flags, swaps roles, sets depth offsets, re-adds the
 * objects to the renderer and loads the next texture into the plane that is now hidden. initScene
 * must run before updateFrame, since it looks up every engine and sets the starting alphas and
 * slots.
 */
package com.quaretec.marvel.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenManager;

import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class DefaultMiniController extends MiniScenarioController {
   /**
    * maskEngine and maskNextEngine are the two mask planes. currentMaskEngine points at whichever
    * one is visible, and that is the one the next transition fades out.
    */
   protected GL3DPlaneGraphicEngine maskEngine;
   protected GL3DPlaneGraphicEngine maskNextEngine;
   protected GL3DPlaneGraphicEngine currentMaskEngine;
   /**
    * Holds the running mask fade, which is also kept in the inherited tweens list until
    * maskCallback removes it. stopTweens sets it to null.
    */
   protected Tween currentTween;
   /**
    * maskTimer only counts delta while no mask fade runs, and it restarts from zero at each
    * transition, so one mask cycle spans maskInterval of waiting plus maskDuration of fading.
    */
   protected float maskTimer = 0.0F;
   protected float maskInterval = 0.5F;
   protected float maskDuration = 3.0F;
   /**
    * True from startMaskTransition until maskCallback, which stops updateFrame from starting a
    * second, overlapping mask fade.
    */
   protected boolean maskTweening = false;
   /**
    * Each pair is a background plane and a character plane that fade together, and the shown code
    * always gives both planes of a pair the same texture index.
    */
   protected GL3DPlaneGraphicEngine frontBgEngine;
   protected GL3DPlaneGraphicEngine backBgEngine;
   protected GL3DPlaneGraphicEngine frontCharEngine;
   protected GL3DPlaneGraphicEngine backCharEngine;
   /**
    * Slot indexes 0 to 3 into positions, scales and the textures. After each swap both hold the
    * newly loaded slot, and only backIndex is read to choose the slot that swapCharacters uses.
    */
   protected int frontIndex = 0;
   protected int backIndex = 0;
   protected boolean active = false;
   /**
    * initScene fills these raw lists with one Number3D per slot (four in all), and every read
    * casts the value back to Number3D.
    */
   protected ArrayList positions = new ArrayList();
   protected ArrayList scales = new ArrayList();
   /**
    * Like maskTimer, this timer is frozen while charSwapping is true, so a character cycle is
    * charInterval of waiting plus charDuration of fading.
    */
   protected float charTimer = 0.0F;
   protected float charInterval = 5.0F;
   protected boolean charSwapping = false;
   /**
    * Tells which pair is visible. charCallback flips it once per swap, and swapCharacters reads it
    * to choose which pair fades out and which character it moves.
    */
   protected boolean frontShown = true;
   protected float charDuration = 2.0F;
   /**
    * Runs when the current mask finishes fading to alpha 0. It hands the visible role to the other
    * plane, which startMaskTransition already set to alpha 1, and it prepares the faded plane for
    * the next round.
    */
   protected final TweenCallback maskCallback = new TweenCallback() {
      @Override
      public void onEvent(int type, BaseTween source) {
         DefaultMiniController.this.maskTweening = false;
         // The two branches mirror each other, with the roles of maskEngine and maskNextEngine
         // swapped.
         if (DefaultMiniController.this.currentMaskEngine == DefaultMiniController.this.maskEngine) {
            DefaultMiniController.this.currentMaskEngine = DefaultMiniController.this.maskNextEngine;
            // Sets the faded plane to alpha 0, its tween target, before its texture is changed.
            DefaultMiniController.this.maskEngine.setAlpha(0.0F);
            // the mask alternates between texture 0 and 1
            int i = 1 + DefaultMiniController.this.maskEngine.getCurrentTextureIndex();
            // Any index above 1 wraps to 0. For example, a plane that showed texture 1 is loaded
            // with texture 0 while it is hidden.
            if (i > 1) {
               i = 0;
            }

            DefaultMiniController.this.maskEngine.setCurrentTexture(i);
            // The engine is flagged dirty after each texture change, as initScene and charCallback
            // also do after every setCurrentTexture.
            DefaultMiniController.this.maskEngine.setDirty(true);
            // The visible mask sits 0.001 off its initial z while the hidden one returns to its
            // initial z, so the two planes never share a depth.
            DefaultMiniController.this.currentMaskEngine.getBaseObject3D().setZ(DefaultMiniController.this.currentMaskEngine.getInitialPosZ() + 0.001F);
            DefaultMiniController.this.maskEngine.getBaseObject3D().setZ(DefaultMiniController.this.maskEngine.getInitialPosZ());
            // Each object is removed and re-added, the visible mask first and the hidden one last.
            // The same remove-and-add pattern follows every role change in this class.
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.currentMaskEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.currentMaskEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.maskEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.maskEngine.getBaseObject3D());
         } else {
            DefaultMiniController.this.currentMaskEngine = DefaultMiniController.this.maskEngine;
            DefaultMiniController.this.maskNextEngine.setAlpha(0.0F);
            int i = 1 + DefaultMiniController.this.maskNextEngine.getCurrentTextureIndex();
            if (i > 1) {
               i = 0;
            }

            DefaultMiniController.this.maskNextEngine.setCurrentTexture(i);
            DefaultMiniController.this.maskNextEngine.setDirty(true);
            DefaultMiniController.this.currentMaskEngine.getBaseObject3D().setZ(DefaultMiniController.this.currentMaskEngine.getInitialPosZ() + 0.001F);
            DefaultMiniController.this.maskNextEngine.getBaseObject3D().setZ(DefaultMiniController.this.maskNextEngine.getInitialPosZ());
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.currentMaskEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.currentMaskEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.maskNextEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.maskNextEngine.getBaseObject3D());
         }

         // Drops the finished tween from the inherited tweens list, where startMaskTransition
         // added it.
         DefaultMiniController.this.tweens.remove(DefaultMiniController.this.currentTween);
      }
   };
   /**
    * Runs when the outgoing character plane finishes fading out. It is attached only to that
    * tween, while the other three tweens in swapCharacters share the same duration.
    */
   protected final TweenCallback charCallback = new TweenCallback() {
      @Override
      public void onEvent(int type, BaseTween source) {
         DefaultMiniController.this.charSwapping = false;
         DefaultMiniController.this.frontShown = !DefaultMiniController.this.frontShown;
         // advance to the next of the four character slots
         DefaultMiniController.this.backIndex++;
         // Example from initScene's start: backIndex goes from 1 to 2, then 3, then wraps to 0, so
         // the incoming pair cycles through slots 1, 2, 3, 0 and repeats.
         if (DefaultMiniController.this.backIndex >= 4) {
            DefaultMiniController.this.backIndex = 0;
         }

         // frontIndex is kept equal to backIndex, but the swap code reads only backIndex.
         DefaultMiniController.this.frontIndex = DefaultMiniController.this.backIndex;
         // A true frontShown here means the front pair just came in. Its planes get full alpha,
         // and the back pair, now hidden, is loaded with the next slot's texture. The else branch
         // does the reverse and loads the next slot into the hidden front pair.
         if (DefaultMiniController.this.frontShown) {
            DefaultMiniController.this.backCharEngine.setAlpha(0.0F);
            DefaultMiniController.this.backBgEngine.setAlpha(0.0F);
            DefaultMiniController.this.frontCharEngine.setAlpha(1.0F);
            DefaultMiniController.this.frontBgEngine.setAlpha(1.0F);
            DefaultMiniController.this.frontCharEngine.getBaseObject3D().setZ(DefaultMiniController.this.frontCharEngine.getInitialPosZ() + 0.001F);
            DefaultMiniController.this.frontBgEngine.getBaseObject3D().setZ(DefaultMiniController.this.frontBgEngine.getInitialPosZ() + 0.001F);
            DefaultMiniController.this.backCharEngine.getBaseObject3D().setZ(DefaultMiniController.this.backCharEngine.getInitialPosZ());
            DefaultMiniController.this.backBgEngine.getBaseObject3D().setZ(DefaultMiniController.this.backBgEngine.getInitialPosZ());
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.backCharEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.backCharEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.frontCharEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.frontCharEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.backBgEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.backBgEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.frontBgEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.frontBgEngine.getBaseObject3D());
            // Trace: after the second swap backIndex is 3, so the hidden back planes get texture
            // 3. swapCharacters then moves the back character to positions[3] with scales[3]
            // before fading it in.
            DefaultMiniController.this.backCharEngine.setCurrentTexture(DefaultMiniController.this.backIndex);
            DefaultMiniController.this.backBgEngine.setCurrentTexture(DefaultMiniController.this.backIndex);
            DefaultMiniController.this.backCharEngine.setDirty(true);
            DefaultMiniController.this.backBgEngine.setDirty(true);
         } else {
            DefaultMiniController.this.backCharEngine.setAlpha(1.0F);
            DefaultMiniController.this.backBgEngine.setAlpha(1.0F);
            DefaultMiniController.this.frontCharEngine.setAlpha(0.0F);
            DefaultMiniController.this.frontBgEngine.setAlpha(0.0F);
            // In this branch too, the front planes keep the 0.001 z offset and the back planes
            // keep their initial z.
            DefaultMiniController.this.frontCharEngine.getBaseObject3D().setZ(DefaultMiniController.this.frontCharEngine.getInitialPosZ() + 0.001F);
            DefaultMiniController.this.frontBgEngine.getBaseObject3D().setZ(DefaultMiniController.this.frontBgEngine.getInitialPosZ() + 0.001F);
            DefaultMiniController.this.backCharEngine.getBaseObject3D().setZ(DefaultMiniController.this.backCharEngine.getInitialPosZ());
            DefaultMiniController.this.backBgEngine.getBaseObject3D().setZ(DefaultMiniController.this.backBgEngine.getInitialPosZ());
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.backCharEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.backCharEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.frontCharEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.frontCharEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.backBgEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.backBgEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.removeChild(DefaultMiniController.this.frontBgEngine.getBaseObject3D());
            DefaultMiniController.this.renderer.addChild(DefaultMiniController.this.frontBgEngine.getBaseObject3D());
            DefaultMiniController.this.frontCharEngine.setCurrentTexture(DefaultMiniController.this.backIndex);
            DefaultMiniController.this.frontBgEngine.setCurrentTexture(DefaultMiniController.this.backIndex);
            DefaultMiniController.this.frontCharEngine.setDirty(true);
            DefaultMiniController.this.frontBgEngine.setDirty(true);
         }

      }
   };

   /**
    * Passes everything to MiniScenarioController; the scene itself is built later in initScene.
    */
   public DefaultMiniController(Context context, GLGenericRenderer renderer, CompositeLayer layer, TweenManager tweenManager) {
      super(context, renderer, layer, tweenManager);
   }

   /**
    * Sets the starting state: the front pair on slot 0 and visible, the back pair on slot 1 at
    * alpha 0, maskEngine visible and maskNextEngine hidden. Each engine is looked up by layer
    * name, and the code after the lookups uses all six engines without null checks, so every named
    * layer must exist.
    */
   @Override
   public void initScene(GLGenericRenderer renderer) {
      this.frontIndex = 0;
      this.backIndex = 1;

      // ArrayList.set needs the index to exist already, so four nulls are added first and are
      // replaced at once by the slot values below.
      for(int i = 0; i < 4; ++i) {
         this.positions.add((Object)null);
         this.scales.add((Object)null);
      }

      // Slot 2 sits lowest, at y -48, and is drawn 1.6 times larger; slot 3 is drawn at 1.3. All
      // four slots share z -20 and a z scale of 1.
      this.positions.set(0, new Number3D(0.0F, -20.0F, -20.0F));
      this.positions.set(1, new Number3D(0.0F, 30.0F, -20.0F));
      this.positions.set(2, new Number3D(0.0F, -48.0F, -20.0F));
      this.positions.set(3, new Number3D(0.0F, -5.0F, -20.0F));
      this.scales.set(0, new Number3D(1.0F, 1.0F, 1.0F));
      this.scales.set(1, new Number3D(1.0F, 1.0F, 1.0F));
      this.scales.set(2, new Number3D(1.6F, 1.6F, 1.0F));
      this.scales.set(3, new Number3D(1.3F, 1.3F, 1.0F));
      if (this.layer.findLayer("marvel_mask") != null) {
         this.maskEngine = (GL3DPlaneGraphicEngine)this.layer.findLayer("marvel_mask").getEngine();
         this.maskEngine.setAlpha(0.0F);
         this.maskEngine.getBaseObject3D().setZ(this.maskEngine.getInitialPosZ());
      }

      if (this.layer.findLayer("marvel_mask_next") != null) {
         this.maskNextEngine = (GL3DPlaneGraphicEngine)this.layer.findLayer("marvel_mask_next").getEngine();
         this.maskNextEngine.setAlpha(0.0F);
         this.maskNextEngine.getBaseObject3D().setZ(this.maskEngine.getInitialPosZ());
      }

      if (this.layer.findLayer("default_scene_back_bg") != null) {
         this.backBgEngine = (GL3DPlaneGraphicEngine)this.layer.findLayer("default_scene_back_bg").getEngine();
         this.backBgEngine.setAlpha(0.0F);
         // The back background goes back to its JSON position rather than to a slot, since only
         // the character planes are moved between slots.
         this.backBgEngine.resetToJSONInitialPosition();
      }

      if (this.layer.findLayer("default_scene_back_char") != null) {
         this.backCharEngine = (GL3DPlaneGraphicEngine)this.layer.findLayer("default_scene_back_char").getEngine();
         this.backCharEngine.setAlpha(0.0F);
         // Both the stored initial values and the live object transform are taken from the slot,
         // as swapCharacters also does.
         this.backCharEngine.setInitialPosition((Number3D)this.positions.get(this.backIndex));
         this.backCharEngine.getBaseObject3D().setPosition((Number3D)this.positions.get(this.backIndex));
         this.backCharEngine.setInitialScale((Number3D)this.scales.get(this.backIndex));
         this.backCharEngine.getBaseObject3D().setScale((Number3D)this.scales.get(this.backIndex));
      }

      if (this.layer.findLayer("default_scene_front_bg") != null) {
         this.frontBgEngine = (GL3DPlaneGraphicEngine)this.layer.findLayer("default_scene_front_bg").getEngine();
         this.frontBgEngine.setAlpha(1.0F);
         this.frontBgEngine.getBaseObject3D().setZ(this.frontBgEngine.getInitialPosZ() + 0.001F);
      }

      if (this.layer.findLayer("default_scene_front_char") != null) {
         this.frontCharEngine = (GL3DPlaneGraphicEngine)this.layer.findLayer("default_scene_front_char").getEngine();
         this.frontCharEngine.setAlpha(1.0F);
         this.frontCharEngine.setInitialPosition((Number3D)this.positions.get(this.frontIndex));
         this.frontCharEngine.getBaseObject3D().setPosition((Number3D)this.positions.get(this.frontIndex));
         this.frontCharEngine.getBaseObject3D().setZ(this.frontCharEngine.getInitialPosZ() + 0.001F);
         this.frontCharEngine.setInitialScale((Number3D)this.scales.get(this.frontIndex));
         this.frontCharEngine.getBaseObject3D().setScale((Number3D)this.scales.get(this.frontIndex));
      }

      // maskEngine starts as the visible mask at alpha 1 with the 0.001 z offset, and it is
      // re-added in the same way maskCallback does it.
      this.currentMaskEngine = this.maskEngine;
      this.currentMaskEngine.setAlpha(1.0F);
      this.currentMaskEngine.getBaseObject3D().setZ(this.currentMaskEngine.getInitialPosZ() + 0.001F);
      this.renderer.removeChild(this.currentMaskEngine.getBaseObject3D());
      this.renderer.addChild(this.currentMaskEngine.getBaseObject3D());
      this.maskTweening = false;
      // Mode 0 is Context.MODE_PRIVATE; loadSettings does nothing in this class.
      SharedPreferences sp = this.context.getSharedPreferences("marvel_settings", 0);
      this.loadSettings(sp);
      this.charSwapping = false;
      this.frontShown = true;
      // Loads each pair's slot texture: 0 for the front pair and 1 for the back pair.
      this.frontCharEngine.setCurrentTexture(this.frontIndex);
      this.frontCharEngine.setDirty(true);
      this.frontBgEngine.setCurrentTexture(this.frontIndex);
      this.frontBgEngine.setDirty(true);
      this.backCharEngine.setCurrentTexture(this.backIndex);
      this.backCharEngine.setDirty(true);
      this.backBgEngine.setCurrentTexture(this.backIndex);
      this.backBgEngine.setDirty(true);
      // Applies the scale for the current orientation once, at start-up.
      this.onOrientationChanged(this.context.getResources().getConfiguration().orientation);
   }

   /**
    * Calls the superclass first, then advances the two separate timers. Each timer adds delta only
    * while its fade is not running.
    */
   @Override
   public void updateFrame(Context context, GLGenericRenderer renderer, int w, int h, float delta) {
      super.updateFrame(context, renderer, w, h, delta);
      if (!this.maskTweening) {
         this.maskTimer += delta;
         // Example: with maskInterval at 0.5, the transition starts on the first frame where the
         // summed delta reaches 0.5. Any excess is dropped, because the timer is reset to 0.
         if (this.maskTimer >= this.maskInterval) {
            this.maskTimer = 0.0F;
            this.startMaskTransition();
         }
      }

      if (!this.charSwapping) {
         this.charTimer += delta;
         if (this.charTimer >= this.charInterval) {
            this.charTimer = 0.0F;
            this.swapCharacters();
         }
      }

   }

   /**
    * Starts a cross-fade of the two pairs: the visible pair goes to alpha 0 and the hidden pair to
    * alpha 1, all four planes over charDuration. charSwapping stays true until charCallback clears
    * it.
    */
   protected void swapCharacters() {
      this.charSwapping = true;
      // place the hidden character at the next slot before fading it in
      if (!this.frontShown) {
         // A false frontShown means the back pair is visible, so the hidden front character is the
         // one moved to slot backIndex, with the 0.001 z offset.
         this.frontCharEngine.setInitialPosition((Number3D)this.positions.get(this.backIndex));
         this.frontCharEngine.getBaseObject3D().setPosition((Number3D)this.positions.get(this.backIndex));
         this.frontCharEngine.getBaseObject3D().setZ(this.frontCharEngine.getInitialPosZ() + 0.001F);
         this.frontCharEngine.setInitialScale((Number3D)this.scales.get(this.backIndex));
         this.frontCharEngine.getBaseObject3D().setScale((Number3D)this.scales.get(this.backIndex));
      } else {
         this.backCharEngine.setInitialPosition((Number3D)this.positions.get(this.backIndex));
         this.backCharEngine.getBaseObject3D().setPosition((Number3D)this.positions.get(this.backIndex));
         this.backCharEngine.getBaseObject3D().setZ(this.backCharEngine.getInitialPosZ() + 0.001F);
         this.backCharEngine.setInitialScale((Number3D)this.scales.get(this.backIndex));
         this.backCharEngine.getBaseObject3D().setScale((Number3D)this.scales.get(this.backIndex));
      }

      // Only this fade of the outgoing character carries charCallback.
      Tween.to(this.frontShown ? this.frontCharEngine : this.backCharEngine, GraphicEngineTweenAccessor.ALPHA, this.charDuration).target(new float[]{0.0F}).setCallback(this.charCallback).start(this.tweenManager);
      Tween.to(this.frontShown ? this.frontBgEngine : this.backBgEngine, GraphicEngineTweenAccessor.ALPHA, this.charDuration).target(new float[]{0.0F}).start(this.tweenManager);
      Tween.to(this.frontShown ? this.backBgEngine : this.frontBgEngine, GraphicEngineTweenAccessor.ALPHA, this.charDuration).target(new float[]{1.0F}).start(this.tweenManager);
      Tween.to(this.frontShown ? this.backCharEngine : this.frontCharEngine, GraphicEngineTweenAccessor.ALPHA, this.charDuration).target(new float[]{1.0F}).start(this.tweenManager);
   }

   /**
    * Fades the current mask to alpha 0 over maskDuration, while the other mask is set to alpha 1
    * at once. The tween is saved both in currentTween and in the inherited tweens list.
    */
   public void startMaskTransition() {
      this.maskTweening = true;
      this.currentTween = Tween.to(this.currentMaskEngine == this.maskEngine ? this.maskEngine : this.maskNextEngine, GraphicEngineTweenAccessor.ALPHA, this.maskDuration).target(new float[]{0.0F}).setCallback(this.maskCallback).start(this.tweenManager);
      this.tweens.add(this.currentTween);
      if (this.currentMaskEngine == this.maskEngine) {
         this.maskNextEngine.setAlpha(1.0F);
      } else {
         this.maskEngine.setAlpha(1.0F);
      }

   }

   /**
    * Handles no commands and always returns false.
    */
   @Override
   public boolean onCommand(Context context, String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
      return false;
   }

   /**
    * No settings are read, though initScene still calls this with the marvel_settings preferences.
    */
   @Override
   public void loadSettings(SharedPreferences sp) {
   }

   @Override
   public void onSurfaceCreated(GL10 gl, EGLConfig config) {
   }

   /**
    * The argument is not used; the orientation is read again from the current configuration, where
    * 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the masks are scaled to 1.7 and the
    * backgrounds to 1.3 in x and y; otherwise all four go back to 1. The characters keep their
    * slot scales.
    */
   @Override
   public void onOrientationChanged(int orientation) {
      if (this.context.getResources().getConfiguration().orientation == 2) {
         // Both the initial scale and the live scale are set, which keeps them equal.
         this.maskEngine.setInitialScaleX(1.7F);
         this.maskEngine.setInitialScaleY(1.7F);
         this.maskEngine.getBaseObject3D().setScale(1.7F, 1.7F, 1.0F);
         this.maskNextEngine.setInitialScaleX(1.7F);
         this.maskNextEngine.setInitialScaleY(1.7F);
         this.maskNextEngine.getBaseObject3D().setScale(1.7F, 1.7F, 1.0F);
         this.frontBgEngine.setInitialScaleX(1.3F);
         this.frontBgEngine.setInitialScaleY(1.3F);
         this.frontBgEngine.getBaseObject3D().setScale(1.3F, 1.3F, 1.0F);
         this.backBgEngine.setInitialScaleX(1.3F);
         this.backBgEngine.setInitialScaleY(1.3F);
         this.backBgEngine.getBaseObject3D().setScale(1.3F, 1.3F, 1.0F);
      } else {
         this.maskEngine.setInitialScaleX(1.0F);
         this.maskEngine.setInitialScaleY(1.0F);
         this.maskEngine.getBaseObject3D().setScale(1.0F, 1.0F, 1.0F);
         this.maskNextEngine.setInitialScaleX(1.0F);
         this.maskNextEngine.setInitialScaleY(1.0F);
         this.maskNextEngine.getBaseObject3D().setScale(1.0F, 1.0F, 1.0F);
         this.frontBgEngine.setInitialScaleX(1.0F);
         this.frontBgEngine.setInitialScaleY(1.0F);
         this.frontBgEngine.getBaseObject3D().setScale(1.0F, 1.0F, 1.0F);
         this.backBgEngine.setInitialScaleX(1.0F);
         this.backBgEngine.setInitialScaleY(1.0F);
         this.backBgEngine.getBaseObject3D().setScale(1.0F, 1.0F, 1.0F);
      }

   }

   @Override
   public void onObjectPicked(BaseObject3D object, String name) {
   }

   /**
    * Clears currentTween after the superclass stops the tweens; maskTweening is left unchanged.
    */
   @Override
   public void stopTweens() {
      super.stopTweens();
      this.currentTween = null;
   }

   /**
    * Enabling turns on each of the six named sublayers one by one, while disabling turns off the
    * whole composite layer and also clears the inherited initialized flag. active records the
    * value for isLayerEnabled.
    */
   @Override
   public void setActive(boolean v) {
      if (v) {
         this.layer.findLayer("marvel_mask").setEnabled(v);
         this.layer.findLayer("marvel_mask_next").setEnabled(v);
         this.layer.findLayer("default_scene_back_bg").setEnabled(v);
         this.layer.findLayer("default_scene_front_bg").setEnabled(v);
         this.layer.findLayer("default_scene_front_char").setEnabled(v);
         this.layer.findLayer("default_scene_back_char").setEnabled(v);
      } else {
         this.layer.setEnabled(v);
      }

      if (!v) {
         this.initialized = v;
      }

      this.active = v;
   }

   /**
    * Reports the value last passed to setActive, not the layer's own enabled state.
    */
   @Override
   public boolean isLayerEnabled() {
      return this.active;
   }

   /**
    * Draws nothing here; the planes are drawn as renderer children.
    */
   @Override
   public void drawScene(GLGenericRenderer renderer) {
   }

   /**
    * Pausing has no effect in this class; the timers only advance through updateFrame.
    */
   @Override
   public void setPaused(boolean v) {
   }
}
