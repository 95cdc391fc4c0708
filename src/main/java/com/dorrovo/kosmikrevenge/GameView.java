package com.dorrovo.kosmikrevenge;

import android.content.Context;

import com.dorrovo.v3x.AppActivity;

import engine.core.view.GameSurfaceView;

/**
 * The OUYA screen's game view: the game screen's view, with frames going to drawFrame.
 */
class GameView extends GameSurfaceView
{
    public GameView(Context context)
    {
        super(context);
    }

    @Override
    public void onFrame(int frame)
    {
        ((KosmikRevengeOuya) AppActivity.instance).drawFrame(frame);
    }
}
