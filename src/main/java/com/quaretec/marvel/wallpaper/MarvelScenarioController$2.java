package com.quaretec.marvel.wallpaper;

import aurelienribon.tweenengine.BaseTween;

import unnamed.TweenListener;

//Hides the Iron Man glow once its fade tween reports back.

class MarvelScenarioController$2
  implements TweenListener
{
   final MarvelScenarioController controller;

  MarvelScenarioController$2(MarvelScenarioController paramMarvelScenarioController)
  {
    controller = paramMarvelScenarioController;
  }

  @Override
  public void onEvent(int paramInt, BaseTween paramBaseTween)
  {
    controller.ironManGlow.setHidden(true);
  }
}
