/*
 * Shows a three-tab Compose screen and opens the Play Store subscriptions page when the billing
 * view model asks for it. onCreate gets the BillingViewModel and observes its event, then sets
 * MainScreen as content; pressing back moves the task to the background instead of finishing.
 * MainScreen keeps the selected tab in saveable state. It switches tabs when the App flags
 * toHistory or toHome are set, refreshes user info on each resume, and owns a looping banner
 * player that it hands to the home tab. BottomNavigationBar draws one item per enum entry and
 * reports taps through a callback that writes the selected tab.
 */
package com.elrevan.coloryz

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.ui.theme.bgcolor
import com.elrevan.coloryz.ui.theme.black
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.viewModel.HomeViewModel
import com.elrevan.coloryz.viewModel.HomeViewModelFactory
import com.elrevan.coloryz.viewModel.MineViewModel
import com.elrevan.coloryz.viewModel.MineViewModelFactory
import com.elrevan.googleplay.BillingViewModel

class MainActivity : BaseComposeActivity() {

    /**
     * Assigned in onCreate before setContent, so MainScreen can read it when the MINE tab is
     * shown; reading it before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var billingViewModel: BillingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The provider is scoped to this activity, so the same instance survives configuration
        // changes, and the factory is given the application for view models whose constructor
        // takes one.
        billingViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))[BillingViewModel::class.java]

        // LiveData delivers to this observer only while the activity is at least STARTED, and it
        // stops delivering automatically when the activity is destroyed.
        billingViewModel.openPlayStoreSubscriptionsEvent.observe(this) {
            // An id such as "abc" gives the address with product=abc and package set to this app's
            // package name. A null id falls back to the general subscriptions address with no
            // query.
            val url = it?.let { id ->
                String.format(
                    "https://play.google.com/store/account/subscriptions?product=%s&package=%s", id,
                    packageName
                )
            } ?: "https://play.google.com/store/account/subscriptions"
            // ACTION_VIEW with an https URI lets the system pick the handler, such as the Play
            // Store app or a browser.
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            })
        }

        setContent {
            A_ColoryzTheme {
                // Sending the task back keeps this activity and its composition alive, so the
                // selected tab and the playing banner are still there when the user returns.
                BackHandler {
                    moveTaskToBack(true)
                }
                MainScreen()
            }
        }
    }

    @Composable
    fun MainScreen() {
        val context = LocalContext.current
        // This cast only succeeds when the manifest's application class is App; with any other
        // class it throws ClassCastException.
        val app = context.applicationContext as App
        val owner = LocalLifecycleOwner.current
        // The enum value is kept in the saved instance state, so the chosen tab survives
        // recreation; enums are Serializable, which lets the Bundle hold them.
        val selectedDestination = rememberSaveable { mutableStateOf(AppDestinations.HOME) }
        // viewModel() returns the instance already stored for this owner and uses the factory only
        // to create the first one, so a new factory on each recomposition does no harm.
        val homeViewModel: HomeViewModel = viewModel(factory = HomeViewModelFactory(application))
        val mineViewModel: MineViewModel = viewModel(factory = MineViewModelFactory(application))
        // The effect restarts only when a recomposition reads a different value of toHistory.
        // Setting it back to false first means that a later true counts as a change again.
        LaunchedEffect(key1 = app.toHistory) {
            if (app.toHistory) {
                app.toHistory = false
                // Finishes every activity App is tracking so that this activity is visible again.
                // App does not track MainActivity, so this activity stays open.
                app.aliveActivities.forEach {
                    it.finish()
                }
                // Changing this state recomposes the Scaffold body, which then shows the history
                // screen.
                selectedDestination.value = AppDestinations.HISTORY
            }
        }
        // Follows the same pattern as the history flag, but lands on the HOME tab.
        LaunchedEffect(key1 = app.toHome) {
            if (app.toHome) {
                app.toHome = false
                app.aliveActivities.forEach {
                    it.finish()
                }
                selectedDestination.value = AppDestinations.HOME
            }
        }
        // When the observer is added, LifecycleRegistry replays the events up to the current
        // state. If the screen is already resumed, refreshUserInfo therefore runs once right away
        // and again on each later resume.
        DisposableEffect(owner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> { mineViewModel.refreshUserInfo() }
                    else -> {}
                }
            }
            owner.lifecycle.addObserver(observer)
            // Removing the observer when the owner changes or the composition leaves keeps it from
            // running on a lifecycle it no longer belongs to.
            onDispose {
                owner.lifecycle.removeObserver(observer)
            }
        }
        // Built once per composition and kept across tab switches, so returning to HOME reuses the
        // same playing instance. It is released when the composition is disposed.
        val player = remember {
            ExoPlayer.Builder(context).build().apply {
                // With REPEAT_MODE_ALL the single banner item starts over each time it ends.
                repeatMode = Player.REPEAT_MODE_ALL
                setMediaItem(
                    MediaItem.fromUri(
                        Uri.parse("android.resource://${context.packageName}/${R.raw.banner}")
                    )
                )
                // prepare starts loading the resource, and playWhenReady set to true makes
                // playback begin as soon as enough is buffered, with no separate play call.
                prepare()
                playWhenReady = true
            }
        }
        // The Unit key makes this effect run once. Its dispose runs when the composition is torn
        // down, at the same time the remembered player is dropped, so the player is never used
        // after release.
        DisposableEffect(Unit) {
            onDispose {
                player.release()
            }
        }
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            bottomBar = {
                BottomNavigationBar(
                    currentDestination = selectedDestination.value,
                    onTabSelected = {
                        selectedDestination.value = it
                    }
                )
            }
        ) { innerPadding ->
            Box(Modifier.fillMaxSize().background(bgcolor).padding(bottom = innerPadding.calculateBottomPadding())) {
                // The Box draws this image first, so the tab content below is laid over the top of
                // it.
                Image(
                    painter = painterResource(R.mipmap.main_bg),
                    contentDescription = "",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
                // Only the chosen tab's screen is composed, so the others leave the composition.
                // The player and view models live above this when, so they outlast tab switches.
                when(selectedDestination.value) {
                    AppDestinations.HOME -> MainHomeScreen(Modifier.statusBarsPadding(), player, homeViewModel, mineViewModel)
                    AppDestinations.HISTORY -> MainHistoryScreen(Modifier.statusBarsPadding())
                    AppDestinations.MINE -> MainMineScreen(Modifier.statusBarsPadding(), billingViewModel, mineViewModel)
                    else -> MainHomeScreen(Modifier.statusBarsPadding(), player, homeViewModel, mineViewModel)
                }
            }
        }
    }

    /**
     * label is a string resource id. selectedIcon is drawn when the tab is selected and
     * unselectedIcon when it is not.
     */
    enum class AppDestinations(
        val label: Int,
        val selectedIcon: Int,
        val unselectedIcon: Int,
    ) {
        HOME(R.string.tab_home, R.mipmap.icon_tab_home1, R.mipmap.icon_tab_home2),
        HISTORY(R.string.tab_history, R.mipmap.icon_tab_history1, R.mipmap.icon_tab_history2),
        MINE(R.string.tab_setting, R.mipmap.icon_tab_setting1, R.mipmap.icon_tab_setting2),
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun BottomNavigationBar(
        currentDestination: AppDestinations,
        onTabSelected: (AppDestinations) -> Unit,
    ) {
        Column(modifier = Modifier.navigationBarsPadding()) {
            // Draws a 1dp divider in a faint translucent black across the top of the bar.
            Spacer(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color(0x0C000000)))
            Box(modifier = Modifier.background(Color.White).height(68.dp).padding(horizontal = 15.dp, vertical = 0.dp)) {
                // A null ripple configuration turns off the press ripple for every item inside.
                CompositionLocalProvider(LocalRippleConfiguration provides null) {
                    NavigationBar(
                        containerColor = Color.Transparent,
                        tonalElevation = 0.dp,
                    ) {
                        // The order of the enum entries sets the tab order, left to right: HOME,
                        // HISTORY, MINE.
                        AppDestinations.entries.forEachIndexed { index, destination ->
                            val selected = currentDestination == destination
                            // Here remember is keyed by its position in the loop. This stays
                            // stable because the list of entries never changes, so each tab keeps
                            // its own interaction source.
                            val interactionSource = remember { MutableInteractionSource() }
                            // Unspecified icon colors keep the images' own colors, and the
                            // transparent indicator hides the selection pill. Selection is shown
                            // only by swapping the icon and the label color.
                            val colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = Color.Unspecified,
                                indicatorColor = Color.Transparent,
                                unselectedIconColor = Color.Unspecified
                            )
                            NavigationBarItem(
                                selected = selected,
                                onClick = { onTabSelected(destination) },
                                icon = {
                                    Image(
                                        painter = painterResource(
                                            if (selected) destination.selectedIcon else destination.unselectedIcon
                                        ),
                                        contentDescription = "",
                                        modifier = Modifier.padding(top = 10.dp).size(24.dp)
                                    )
                                },
                                label = {
                                    Text(
                                        modifier = Modifier.offset(y = (-5).dp),
                                        text = stringResource(destination.label),
                                        color = if (selected) black else black9,
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.Medium,
                                    )
                                },
                                colors = colors,
                                interactionSource = interactionSource
                            )
                        }
                    }
                }
            }
        }
    }

}
