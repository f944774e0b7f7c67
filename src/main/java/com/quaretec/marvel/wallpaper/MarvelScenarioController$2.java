package com.quaretec.marvel.wallpaper;

import aurelienribon.tweenengine.BaseTween;

import aurelienribon.tweenengine.TweenCallback;

//Hides the Iron Man glow once its fade tween reports back.

class MarvelScenarioController$2
  implements TweenCallback
{
   final MarvelScenarioController controller;

  MarvelScenarioController$2(MarvelScenarioController paramMarvelScenarioController)
  {
    controller = paramMarvelScenarioController;
  }

  @Override
  public void onEvent(int paramInt, BaseTween paramBaseTween)
  {
    // Runs when the glow's alpha yoyo tween ends, so the glow finishes hidden instead of at its
    // last alpha.
    controller.ironManGlow.setHidden(true);
  }
}
