package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import com.syvavo.livewallpaper.configuration.ConfigurationController;
import com.syvavo.livewallpaper.raw.RawHandler;

/**
 * Creates the scenario controller that a controller file names: res/raw/controller_wallpaper for
 * the wallpaper, res/raw/controller_setting_wallpaper for the preview and the settings scene.
 * {"type": controller class, "scenario": scenario name}; the class has a public (Context, String
 * scenario, boolean preview) constructor.
 */
public class ControllerBuilder {
	public static ControllerBuilder INSTANCE = new ControllerBuilder();

	private ControllerBuilder() {
	}

	public ScenarioController buildController(Context context, boolean preview) throws Exception {
		ConfigurationController config = new ConfigurationController(context,
				RawHandler.loadJsonByName(context, preview ? "controller_setting_wallpaper" : "controller_wallpaper"));
		// The constructor must have exactly these types; the last is the primitive boolean, not
		// Boolean.
		Class<?>[] parameterTypes = { Context.class, String.class, boolean.class };
		// A missing class, a missing constructor or a constructor that throws propagates; the
		// renderer's initScene catches it and runs without a controller.
		return (ScenarioController) Class.forName(config.getType()).getConstructor(parameterTypes)
				.newInstance(context, config.getScenario(), preview);
	}
}
