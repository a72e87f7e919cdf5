/*
 * Plays a bundled intro video at launch, then opens MainActivity and closes itself once the video
 * ends or fails to play.
 */
package com.cyvabex.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.cyvabex.R

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_CyvaBex)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val videoView = findViewById<VideoView>(R.id.splashVideoView)!!
        // Points VideoView at the clip packaged as a raw resource in the app.
        videoView.setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.intro_video}"))
        videoView.setOnCompletionListener { goToNextScreen() }
        // Skip the intro if the video can't be played
        videoView.setOnErrorListener { _, _, _ ->
            goToNextScreen()
            // Returning true marks the error handled, so no completion callback follows.
            true
        }
        videoView.start()
    }

    private fun goToNextScreen() {
        // Stops MainActivity from being started twice when more than one callback fires.
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
