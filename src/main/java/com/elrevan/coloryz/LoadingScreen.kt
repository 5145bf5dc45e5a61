/*
 * Draws a full-screen loading view with a cropped background image behind two stacked areas. The
 * upper area centres the app icon and name, and the lower area holds a rounded progress bar. The
 * caller passes the bar's fill level in currentProgress, and no state is kept here.
 */
package com.elrevan.coloryz

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.elrevan.coloryz.ui.theme.black2

/**
 * currentProgress is read as the filled fraction of the bar, where 0 is empty and 1 is full.
 */
@Composable
fun LoadingScreen(currentProgress:Float){
    Box(modifier = Modifier.fillMaxSize()){
        Image(painter = painterResource(R.mipmap.loading_bg),
            contentDescription =null,
            modifier = Modifier.fillMaxSize(),
            contentScale =ContentScale.Crop
        )
        Column(modifier = Modifier
            .fillMaxSize(),
            verticalArrangement= Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
             // The weights 4f here and 1f below split the height four to one, so an 800dp screen
             // gives 640dp to the icon and name and 160dp to the bar.
             Column(modifier = Modifier
                 .fillMaxSize()
                 .weight(4f),
                 verticalArrangement=Arrangement.Center,
                 horizontalAlignment = Alignment.CenterHorizontally) {
                 Image(painter = painterResource(R.mipmap.loading_icon), contentDescription ="" )
                 Image(painter = painterResource(R.mipmap.loading_appname), contentDescription ="", modifier =Modifier.padding(top=12.dp) )
             }
            Box(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 30.dp), contentAlignment = Alignment.Center){
                // The lambda is read when the bar is drawn, so a new currentProgress value shows
                // on the next recomposition.
                LinearProgressIndicator(
                    progress = {currentProgress},
                    modifier = Modifier.fillMaxWidth().height(8.dp).clip(CircleShape).background(color=
                        Color(0xFFEEEEEE), shape = CircleShape),
                    color = black2,
                    trackColor = Color.Transparent,
                    strokeCap = StrokeCap.Round,
                    gapSize =0.dp,
                    // no stop indicator is drawn at the end of the track
                    drawStopIndicator ={

                    }
                )
            }
        }
    }
}
