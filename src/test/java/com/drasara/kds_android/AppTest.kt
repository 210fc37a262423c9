package com.drasara.kds_android

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentActivity
import com.drasara.kds_android.Activity.MainActivity
import com.drasara.kds_android.Activity.StartActivity
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.UI.FragmentUI.Dialog.CommonDialogFragment
import com.drasara.kds_android.UI.FragmentUI.SelectKdNo.KdsLayoutSelectKdNo
import com.drasara.kds_android.UI.FragmentUI.SelectKdNo.kdsKdNoButton
import com.drasara.kds_android.UI.FragmentUI.UIBase.KdsMenuBase
import com.sun.net.httpserver.HttpServer
import kdt.terminal.KdtTerminal
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/** The KDT terminal stand-in on 127.0.0.1:8182, started once for all tests. */
object Kdt {
    val terminal: KdtTerminal by lazy { KdtTerminal().start() }
}

/**
 * The app as a device runs it: the launcher activity from the manifest, location permission
 * granted, the terminal IP setting pointing at the stand-in on this machine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
abstract class AppTest {
    val terminal get() = Kdt.terminal
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun device() {
        terminal.reset()
        GlobalDataManager.getInstance().DeleteAll()
        GlobalDataManager.getInstance().isNetworkConnect = false
        GlobalDataManager.getInstance().onButton = true
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        prefs.edit().putString("etkdtIp", "127.0.0.1").commit()
    }

    /** Main screens opened by the test: their polling ends with it. */
    val mains = mutableListOf<MainActivity>()

    @After
    fun stopPolling() {
        mains.forEach { main ->
            main.mMenuUpdateJob?.cancel()
            main.runnable?.let { main.handler.removeCallbacks(it) }
        }
    }

    /** The controller of each activity started, for [recreate]. */
    val controllers = mutableMapOf<Activity, ActivityController<*>>()

    fun launch(): StartActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(StartActivity::class.java, intent).setup().also { controllers[it.get()] = it }.get()
    }

    /** Starts the activity that [from] asked for, as the system would. */
    inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        return Robolectric.buildActivity(T::class.java, intent).setup().also { controllers[it.get()] = it }.get().also {
            if (it is MainActivity) mains += it
        }
    }

    /** Destroys [activity] and builds it again from its saved state, as a configuration change does. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(activity: T): T = controllers.getValue(activity).recreate().get() as T

    /** Runs the main looper (work posted from OkHttp or coroutine threads) until [done]. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(20)
        }
    }

    /** Waits until no poll or upload is in flight, as a cook's tap does nothing meanwhile. */
    fun quiet() = idleUntil { !GlobalDataManager.getInstance().isNetworkConnect && !GlobalDataManager.getInstance().onUIupdateFlag }

    /** The message of the confirm dialog the activity shows, or null. */
    fun dialogMessage(activity: FragmentActivity): String? =
        activity.supportFragmentManager.fragments.filterIsInstance<CommonDialogFragment>().lastOrNull()
            ?.dialog?.findViewById<TextView>(R.id.kds_common_dilaog_tv_message)?.text?.toString()

    /** Every fragment of [activity], nested ones too. */
    fun fragments(activity: FragmentActivity): List<Fragment> {
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        return all(activity.supportFragmentManager)
    }

    /** Start -> get_open_info -> the KD picker -> KD [kd] -> the main screen. */
    fun openMain(kd: Int = 0): MainActivity {
        val start = launch()
        click(start.findViewById<Button>(R.id.startButton))
        idleUntil { fragments(start).any { it is KdsLayoutSelectKdNo } }
        click(fragments(start).filterIsInstance<kdsKdNoButton>()[kd].requireView().findViewById<Button>(R.id.buttonKd01))
        idleUntil { start.isFinishing }
        return next(start)
    }

    /** The open items of KD 1 in the stand-in's book (枝豆 is cancelled). */
    val kitchen = listOf("鶏の唐揚げ", "シーザーサラダ", "マルゲリータ", "ハンバーグ", "フライドポテト", "おまかせコース")

    /** The texts of the current layout. */
    fun shown(main: MainActivity) = texts(main.findViewById(R.id.tableListLayout))

    fun item(keyId: String) = GlobalDataManager.getInstance().GetKdsMenuItemMasterList().first { it.mKeyID == keyId }

    /** The menu panel on screen of the book's item [keyId]. */
    fun panel(activity: FragmentActivity, keyId: String) =
        fragments(activity).filterIsInstance<KdsMenuBase>().first { it.GetUnNo() == item(keyId).mUniqueID }

    /** The stand-in's status of [keyId], e.g. "01". */
    fun bookStatus(keyId: String) = terminal.item(keyId)!!.kd_cooking_status

    /**
     * For [block], a bare terminal takes the stand-in's port: [path] answers [body], every other
     * route answers 103 (nothing new yet).
     */
    fun answering(path: String, body: String, block: () -> Unit) {
        terminal.stop()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), terminal.port), 0)
        server.createContext("/") { exchange ->
            val reply = (if (exchange.requestURI.path == path) body else """{"result_status":103}""").toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        try {
            block()
        } finally {
            server.stop(0)
            terminal.start()
        }
    }

    /** Taps the OK of the confirm dialog [activity] shows. */
    fun confirmDialog(activity: FragmentActivity) {
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<CommonDialogFragment>().last()
        click(dialog.dialog!!.findViewById<Button>(R.id.kds_common_dialog_btn_confirm))
    }

    /** The texts on screen under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A tap, then the half second the app's click guard waits before the next one. */
    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }
}
