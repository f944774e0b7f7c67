package com.quaretec.marvel.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.ResourceBitmap;
import com.syvavo.livewallpaper.scenario.Texture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rajawali.materials.SimpleMaterial;

/**
 * The frame animation of the touch effects and birds, driven the way the controllers drive it,
 * and the stage's height-mapped wall.
 */
@RunWith(RobolectricTestRunner.class)
public class GL3DPlaneAnimationGraphicEngineTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final GLGenericRenderer renderer = new GLGenericRenderer(context);
	private State last;

	private GL3DPlaneAnimationGraphicEngine engine(String parameters) throws Exception {
		GL3DPlaneAnimationGraphicEngine engine = new GL3DPlaneAnimationGraphicEngine(context, "touch_effect_blob");
		engine.setParameters(new JSONObject(parameters));
		engine.setMaterial(SimpleMaterial.class.getConstructor());
		Texture texture = new Texture(context, "blob");
		ArrayList<AbstractBitmap> frames = new ArrayList<AbstractBitmap>();
		for (String picture : new String[] { "logo", "info_button", "already_subscribed_btn" }) {
			frames.add(new ResourceBitmap(picture));
		}
		texture.setBitmaps(frames);
		engine.addTexture(texture);
		engine.initScene(context, renderer);
		return engine;
	}

	/** The frame on the plane (the one uploaded) after each of n steps of a quarter second. */
	private List<Integer> frames(GL3DPlaneAnimationGraphicEngine engine, int n) {
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			for (int half = 0; half < 2; half++) {
				State state = engine.draw(renderer, 0.125f);
				if (state != null) {
					last = state;
				}
			}
			Bitmap uploaded = engine.textureInfos.get(0).getTextures()[0];
			int frame = 0;
			while (engine.getCurrentTexture().getFrame(frame).getBitmap() != uploaded) {
				frame++;
			}
			shown.add(frame);
		}
		return shown;
	}

	@Test
	public void loopRunsRoundUntilReleasedThenEndsItsPlay() throws Exception {
		GL3DPlaneAnimationGraphicEngine blob = engine("{\"width\":10,\"height\":10,\"frameDuration\":0.25}");
		assertFalse(blob.isDirty());

		// while the finger moves
		blob.setAnimation(1);
		blob.setLoop(true);
		assertNull(blob.draw(renderer, 0.125f));
		assertEquals(0, blob.currentFrame);
		assertEquals("[1, 2, 0, 1, 2, 0, 1]", frames(blob, 7).toString());
		assertTrue(blob.isDirty());

		// the finger is lifted: the round it is in is the last, and its last frame stays
		blob.setLoop(false);
		assertEquals("[2, 2]", frames(blob, 2).toString());
		assertFalse(blob.isDirty());
		assertEquals("touch_effect_blob", last.getLayer());
		assertEquals("end", last.getName());
		assertEquals("[2]", frames(blob, 1).toString());
		assertEquals(0, blob.currentFrame);
	}

	@Test
	public void pingPongTurnsBackAtTheLastFrameAndEndsOnTheFirst() throws Exception {
		GL3DPlaneAnimationGraphicEngine flash = engine("{\"width\":10,\"height\":10,\"frameDuration\":0.25,\"pingPong\":true,\"loop\":true}");
		// a looping layer plays as soon as it is built
		assertTrue(flash.isDirty());
		assertEquals("[1, 2, 1, 0, 1, 2, 1, 0]", frames(flash, 8).toString());

		// as the shield flash is fired: once, from the first frame
		flash.playAnimation(1, false, 0);
		assertEquals("[1, 2, 1, 0]", frames(flash, 4).toString());
		assertFalse(flash.isDirty());
		assertEquals("end", last.getName());
	}

	/** The stage's back wall: a normal map pixel that points along +x pushes its deep vertex along it. */
	@Test
	public void redNormalMapPixelMovesTheWallAlongX() {
		HeightMapPlane wall = new HeightMapPlane(context, "back_wall", "height_map.png", "", 10, false, false, 2, 2, 1, 1);
		wall.mHeightMap = Bitmap.createBitmap(new int[] { 0xFFFFFFFF }, 1, 1, Bitmap.Config.ARGB_8888);
		wall.mNormalMap = Bitmap.createBitmap(new int[] { 0xFFFF0000 }, 1, 1, Bitmap.Config.ARGB_8888);
		wall.recalculatePlane(2, 2, 10, 0, 1, 1);

		// the normal (1, -1, -1) / sqrt 3 at a depth of -10, from x = -1
		float shift = 10 / (float) Math.sqrt(3);
		float[] corner = wall.getGeometry().getVertices();
		assertEquals(-1 - shift, corner[0], 0.01f);
		assertEquals(-1 + shift, corner[1], 0.01f);
		assertEquals(shift, corner[2], 0.01f);
	}
}
