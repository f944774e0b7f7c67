/*
 * Smooths the accelerometer readings carried in a data bundle under "x", "y" and "z" and forwards
 * them to the controller as an "Accelerometer" sensor event, with the axes remapped to match the
 * display rotation. Each axis has its own queue and running value. Every event calls filterX,
 * filterY and filterZ once each, which keeps the three averages in step.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;

import com.syvavo.livewallpaper.service.NotificationListener;

import java.util.LinkedList;
import java.util.Queue;

public class ScenarioController$AccelerometerListener implements NotificationListener {
    final ScenarioController controller;
    /**
     * Holds the most recent raw x values, at most ten after each filterX call; the y and z queues
     * do the same for their axes.
     */
    Queue xValues = new LinkedList();
    float filteredX = 0;
    Queue yValues = new LinkedList();
    float filteredY = 0;
    Queue zValues = new LinkedList();
    float filteredZ = 0;

    public ScenarioController$AccelerometerListener(ScenarioController pController)
          {
        controller = pController;
    }

    @Override
    public void onNotifyData(Context pContext, Bundle pBundle) {
        int rotation = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        // For a 90 degree rotation the screen x is the negated device y and the screen y is the
        // device x. A 270 degree rotation is the mirror case, 180 degrees negates both axes, and z
        // is never changed.
        if (rotation == Surface.ROTATION_0) {
            controller.sendSensor("Accelerometer", filterX(pBundle.getFloat("x")),
                    filterY(pBundle.getFloat("y")), filterZ(pBundle.getFloat("z")),
                    System.currentTimeMillis());
        } else if (rotation == Surface.ROTATION_180) {
            controller.sendSensor("Accelerometer", -filterX(pBundle.getFloat("x")),
                    -filterY(pBundle.getFloat("y")), filterZ(pBundle.getFloat("z")),
                    System.currentTimeMillis());
        } else if (rotation == Surface.ROTATION_90) {
            controller.sendSensor("Accelerometer", -filterY(pBundle.getFloat("y")),
                    filterX(pBundle.getFloat("x")), filterZ(pBundle.getFloat("z")),
                    System.currentTimeMillis());
        } else if (rotation == Surface.ROTATION_270) {
            controller.sendSensor("Accelerometer", filterY(pBundle.getFloat("y")),
                    -filterX(pBundle.getFloat("x")), filterZ(pBundle.getFloat("z")),
                    System.currentTimeMillis());
        } else {
            controller.sendSensor("Accelerometer", filterX(pBundle.getFloat("x")),
                    filterY(pBundle.getFloat("y")), filterZ(pBundle.getFloat("z")),
                    System.currentTimeMillis());
        }
    }

    @Override
    public void onNotify(Context pContext) {
    }

    @Override
    public void onNotifyText(Context pContext, String pText) {
    }

    public float filterX(float pX) {
        // This is a moving average over ten samples: add a tenth of the new value, then subtract a
        // tenth of the sample that drops out. Until ten samples have arrived the result is the sum
        // divided by ten, not the mean. So a first reading of 9.8 returns 0.98, and the result
        // reaches 9.8 only after ten equal readings.
        filteredX += (pX / 10);

        xValues.add(pX);

        if (xValues.size() > 10) {
            Float value = (Float) xValues.poll();

            filteredX -= (value / 10);
        }

        return filteredX;
    }

    public float filterY(float pY) {
        filteredY += (pY / 10);

        yValues.add(pY);

        if (yValues.size() > 10) {
            Float value = (Float) yValues.poll();

            filteredY -= (value / 10);
        }

        return filteredY;
    }

    public float filterZ(float pZ) {
        filteredZ += (pZ / 10);

        zValues.add(pZ);

        if (zValues.size() > 10) {
            Float value = (Float) zValues.poll();

            filteredZ -= (value / 10);
        }

        return filteredZ;
    }
}
