/*
 * Shows a splash screen whose layout fades in, then opens FullscreenActivity and closes itself.
 * onCreate starts the fade and schedules a main-thread message about three seconds later. That
 * message starts a worker thread that waits about 1.2 more seconds and then calls startApp, which
 * launches the next screen only if this one is still alive.
 */
package com.norlelio.jennyfarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class Intro extends Activity{



    @Override
    public void onCreate(Bundle savedInstanceState){
		/* 액션바를 숨긴다. */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro);

        LinearLayout llIntro = findViewById(R.id.llIntro);
        //애니메이션 설정 파일을 읽어들임
        Animation ani = AnimationUtils.loadAnimation(Intro.this, R.anim.fadein);
        //fadein.xml파일을 읽어서 애니매이션 시작
        llIntro.startAnimation(ani);
        MainThreadEnd();
    }

    public void startApp() {
        // A screen left with back, or replaced on rotation, starts nothing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Intent intent = new Intent(Intro.this, FullscreenActivity.class);
        startActivity(intent);
        finish();
    }

    private void MainThreadEnd () {
        // Created during onCreate, so it is bound to the main thread's looper and handleMessage
        // runs there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Thread splashThread = new Thread() {
                    @Override
                    public void run() {
                        int waited = 0;

                        try {
                            // Each pass sleeps 200 ms but adds 500, so the loop runs six times (0,
                            // 500 … 2500) and waits about 1.2 s, not 3 s.
                            while (waited < 3000) {
                                sleep(200);
                                waited += 500;
                            }
                        } catch(InterruptedException e) {
                        } finally {
                            // Sits in finally, so an interrupt still leads to startApp, which then
                            // runs on this worker thread.
                            startApp();
                        }
                    }
                };
                // 위에서 정의한 Thread 객체 실행
                splashThread.start();

            }
        };
        handler.sendEmptyMessageDelayed(0, 3000);
    }


}
