/*
 * Shows four cooking-status buttons for one menu item, marks the item's current status with a
 * check image, and reports the tapped status to the parent fragment. onAttach requires the parent
 * fragment to implement OnDialogFragmentInteractionListener and throws otherwise; onDetach clears
 * that link. onViewCreated reads the unique ID from the arguments, looks up the item in
 * GlobalDataManager and shows the matching image. It hides the fourth row when deshapModeFlag is
 * off. A tap plays the wait_ripple animator on the button and, only when that animation ends,
 * sends the ID and the button's index, 0 to 3.
 */
package com.drasara.kds_android.UI.FragmentUI.SelectCookingStatus

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.R

class KdsSelectCookingStatusDialog : Fragment() {

    //
    //  KdsSelectCookingStatusDialog.kt
    //
    //  画面：調理状態表示＆選択ダイアログ画面
    //
    //

    companion object {
        /**
         * The same key is used to write the ID in newInstance and to read it back in
         * onViewCreated.
         */
        private var KEY_UNIQNO = "unno"
        /**
         * このFragmentのインスタンスを作成します。
         * param munno
         * @return A new instance of fragment SelectCookingStatusDialog.
         */
        fun newInstance(munno: String) : KdsSelectCookingStatusDialog {
            val fr = KdsSelectCookingStatusDialog()
            val bundle = Bundle()

            bundle.putString(KEY_UNIQNO, munno)
            fr.arguments = bundle
            return fr
        }
    }
    // 未調理
    private var mButton01: Button? = null
    // 準備中
    private var mButton02: Button? = null
    // 調理中
    private var mButton03: Button? = null
    // 調理済み
    private var mButton04: Button? = null
    /**
     * The fourth row's container and its separator line are hidden together when the shipped
     * display is off.
     */
    private var mButton04Layout : ConstraintLayout? = null
    private var mButton04LayoutLine : ImageView? = null

    // 未調理の選択済み画像
    private var mSelect01: ImageView? = null
    // 準備中の選択済み画像
    private var mSelect02: ImageView? = null
    // 調理中の選択済み画像
    private var mSelect03: ImageView? = null
    // 調理済みの選択済み画像
    private var mSelect04: ImageView? = null

    // MenuItme ID
    var mUnNo = ""
    var mIsExecution = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_kds_select_cooking_status_dialog, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the key is missing, toString on the null value gives the text "null", and the lookup
        // below runs with that text.
        mUnNo = arguments?.getString(KEY_UNIQNO).toString()

        mButton01 = view.findViewById(R.id.cookingbutton1)
        mButton02 = view.findViewById(R.id.cookingbutton2)
        mButton03 = view.findViewById(R.id.cookingbutton3)
        mButton04 = view.findViewById(R.id.cookingbutton4)
        mSelect01 = view.findViewById(R.id.select01)
        mSelect02 = view.findViewById(R.id.select02)
        mSelect03 = view.findViewById(R.id.select03)
        mSelect04 = view.findViewById(R.id.select04)
        mButton04Layout = view.findViewById(R.id.deshapped_layout)
        mButton04LayoutLine = view.findViewById(R.id.lineImage05)

        // All marks are hidden first, so at most one is shown. If the item is not found or its
        // status matches none of the four constants, no mark is shown.
        mSelect01?.visibility = View.GONE
        mSelect02?.visibility = View.GONE
        mSelect03?.visibility = View.GONE
        mSelect04?.visibility = View.GONE

        // メニュー情報から選択されている調理状態を取得して表示を切り替える
        val mi = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if(mi != null) {
            // Each Constants flag turns on the mark of one row: BeforeCookingFlag the first,
            // CookingCookingFlag the second, AfterCookingFlag the third and DeshappedFlag the
            // fourth.
            when (mi.kdCookingStatus) {
                Constants.BeforeCookingFlag -> {
                    mSelect01?.visibility = View.VISIBLE
                }
                Constants.CookingCookingFlag -> {
                    mSelect02?.visibility = View.VISIBLE
                }
                Constants.AfterCookingFlag -> {
                    mSelect03?.visibility = View.VISIBLE
                }
                Constants.DeshappedFlag -> {
                    mSelect04?.visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }

        // The number sent is the button's position, not a Constants value: for example, the third
        // button sends 2.
        mButton01?.setSafeClickListener {
            startAnim(mButton01!!,0)
        }
        mButton02?.setSafeClickListener {
            startAnim(mButton02!!,1)
        }
        mButton03?.setSafeClickListener {
            startAnim(mButton03!!,2)
        }
        mButton04?.setSafeClickListener {
            startAnim(mButton04!!,3)
        }

        // 出荷済みの表示がOFFの場合、表示しない
        val nShapedFlag = GlobalDataManager.getInstance().deshapModeFlag
        if (!nShapedFlag) {
            mButton04Layout?.visibility = View.GONE
            mButton04LayoutLine?.visibility = View.GONE

        }
    }

    /**
     * The listener is set in onAttach and cleared in onDetach.
     */
    protected var listener: OnDialogFragmentInteractionListener? = null

    interface OnDialogFragmentInteractionListener {
        fun onSelectCookingStatus(unno: String, status: Int)
    }

    override fun onDetach() {
        super.onDetach()

        // Once the listener is null, an animation that ends after detach reports nothing.
        mIsExecution = false
        listener = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // parentFragment is null when this fragment sits directly in an activity, so that case
        // throws too; in this code, KdsLayoutSelectCookingStatus is the parent and meets the
        // check.
        if (parentFragment !is OnDialogFragmentInteractionListener) {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

        listener = parentFragment as OnDialogFragmentInteractionListener
    }

    // ボタンが押されたらアニメーションを実行
    fun startAnim(button: View, cookingStatus: Int) {
        // Each tap loads a new animator from the resource and targets the pressed button.
        val animatorSet = AnimatorInflater.loadAnimator(context, R.animator.wait_ripple)
        animatorSet.setTarget(button)
        animatorSet.start()

        // The listener is added just after start(), and the status is sent only from
        // onAnimationEnd, so the selection waits until the ripple finishes.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // -1の場合は設定しない
                if (cookingStatus != -1) {
                    listener?.onSelectCookingStatus(mUnNo, cookingStatus)
                }
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }
}
