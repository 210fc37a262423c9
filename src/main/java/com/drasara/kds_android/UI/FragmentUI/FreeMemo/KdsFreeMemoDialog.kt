/*
 * Shows the free-memo detail for one menu item, found by the unique number in its arguments, as a
 * stack of KdsChildFreeMemo rows. onViewCreated looks the item up in GlobalDataManager and adds
 * one child per row in a single transaction. For each row with a free-word flag it records a
 * FreeWordRequest holding that row's position and sub-menu key. onGetCommentList then walks those
 * requests one at a time: a runnable posts to the get_comment endpoint, and a successful reply
 * hands the returned image text to the matching child on the main thread and schedules the next
 * request. onDetach stops the chain by clearing isinitializebase, emptying the child list and
 * removing the pending runnable.
 */
package com.drasara.kds_android.UI.FragmentUI.FreeMemo

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.drasara.kds_android.DataTable.JsonUtil
import com.drasara.kds_android.DataTable.KdsMenuItemMaster
import com.drasara.kds_android.DataTable.json.FreeWordRequest
import com.drasara.kds_android.DataTable.response.FreeWordResponse
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.R

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class KdsFreeMemoDialog : Fragment() {

    var uniqueID: String = ""
    /**
     * Children in the order they were added; each FreeWordRequest id is an index into this list.
     */
    var mKdsChildFreeMemo: ArrayList<KdsChildFreeMemo> = arrayListOf()

    var isinitializebase = false

    var mMainfreeWordKey: String = ""
    var mSubfreeWordKey: ArrayList<FreeWordRequest> = arrayListOf()

    /**
     * The count is the next queued request to send and the max is how many were queued, so the
     * chain ends when the two meet.
     */
    var mSubfreeWordKeyCount = 0
    var mSubfreeWordKeyCountMax = 0

    var handler = Handler(Looper.getMainLooper())
    var runnable: Runnable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_kds_free_dialog, container, false)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws when the fragment was not created through newInstance.
        uniqueID = arguments?.getString(KEY_UNIQNO)!!
        mSubfreeWordKeyCount = 0

        val kdsMenuItemMaster: KdsMenuItemMaster? = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(uniqueID)
        if(kdsMenuItemMaster != null){
            // All rows go into one transaction, committed with commitNow below, so the children
            // have their views before any reply reaches them.
            val transaction = childFragmentManager.beginTransaction()
            mMainfreeWordKey = kdsMenuItemMaster.mGroupID
            // Print method "3" with exactly one sub-menu shows only that sub row at position 0;
            // every other item shows the main row at 0 and its sub rows after it.
            if(kdsMenuItemMaster.print_method == "3" && kdsMenuItemMaster.mKdsSubMenuTable.size == 1){
                if(kdsMenuItemMaster.mKdsSubMenuTable.size > 0){
                    val max = kdsMenuItemMaster.mKdsSubMenuTable.size
                    for(i in kdsMenuItemMaster.mKdsSubMenuTable.indices){
                        val sub = kdsMenuItemMaster.mKdsSubMenuTable[i]
                        val fragmentRegist = KdsChildFreeMemo.newInstance(sub.sub_menu_commodity_name, sub.qty.toString(),
                            sub.free_word_flg ,false)
                        transaction.add(R.id.listposition,fragmentRegist)
                        mKdsChildFreeMemo.add(fragmentRegist)

                        if(sub.free_word_flg == true) {
                            // Here the loop index is also the list position, since no main row
                            // comes first.
                            val ferr = FreeWordRequest(i, sub.sub_menu_key_id)
                            mSubfreeWordKey.add(ferr)
                            mSubfreeWordKeyCountMax++
                        }
                        if(i == max -1){
                            break
                        }
                    }
                }
            }else{
                // The print-to label is shown only on the main row, and only when printToFlag is
                // "1".
                val fragmentRegist = KdsChildFreeMemo.newInstance(kdsMenuItemMaster.mainMenuName,
                    kdsMenuItemMaster.menuItemNum.toString(), kdsMenuItemMaster.mFreeWordFlg,
                    kdsMenuItemMaster.printToFlag == "1")
                transaction.add(R.id.listposition,fragmentRegist)
                mKdsChildFreeMemo.add(fragmentRegist)
                if(kdsMenuItemMaster.mFreeWordFlg == true) {
                    // The main row asks with an empty sub-menu key. Example: a flagged main row
                    // and two subs with only the second flagged queue (0, "") and (2, key), giving
                    // a max of 2.
                    val ferr = FreeWordRequest(0, "")
                    mSubfreeWordKey.add(ferr)
                    mSubfreeWordKeyCountMax++
                }
                if(kdsMenuItemMaster.mKdsSubMenuTable.size > 0){
                    val max = kdsMenuItemMaster.mKdsSubMenuTable.size
                    for(i in kdsMenuItemMaster.mKdsSubMenuTable.indices){
                        val sub = kdsMenuItemMaster.mKdsSubMenuTable[i]
                        val fragmentRegist = KdsChildFreeMemo.newInstance(sub.sub_menu_commodity_name, sub.qty.toString(),
                            sub.free_word_flg ,false)
                        transaction.add(R.id.listposition,fragmentRegist)
                        mKdsChildFreeMemo.add(fragmentRegist)

                        if(sub.free_word_flg == true) {
                            // Child index is shifted by one because the main menu occupies position 0
                            val ferr = FreeWordRequest(i + 1, sub.sub_menu_key_id)
                            mSubfreeWordKey.add(ferr)
                            mSubfreeWordKeyCountMax++
                        }
                        if(i == max -1){
                            break
                        }
                    }
                }
            }

            transaction.commitNow()
        }
        // No request is sent when no row carries a free-word flag.
        if(mSubfreeWordKeyCountMax > 0) {
            onGetCommentList()
        }
        // Responses are applied only while this flag is true; onDetach clears it, so replies
        // arriving after detach are closed unread.
        isinitializebase = true
    }

    override fun onDetach() {
        super.onDetach()
        isinitializebase = false
        // Passing the list to its own removeAll empties it, so a late UI post sees size 0 and
        // skips the update.
        mKdsChildFreeMemo.removeAll(mKdsChildFreeMemo)
        // Removing the queued runnable keeps the chain from sending another request after detach.
        if(runnable != null)
            handlerloadImage.removeCallbacks(runnable!!)
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the request runnables run there.
     */
    val handlerloadImage = android.os.Handler()

    /**
     * Each run sends only the request at mSubfreeWordKeyCount. The next one is scheduled only from
     * a successful reply, so requests never overlap. A failure, a non-zero status or a null
     * free_word ends the chain without a retry.
     */
    fun onGetCommentList(){
        runnable = object : Runnable {
            override fun run() {
                // menu_key carries the item's group id, and sub_menu_key carries the key of the
                // queued entry.
                val map = mapOf(
                    "menu_key" to mMainfreeWordKey ,
                    "sub_menu_key" to mSubfreeWordKey[mSubfreeWordKeyCount].submenuKey)
                val json = JsonUtil.toJson(map)

                val mediaType = "application/json".toMediaType()
                // Host and identity headers are read from GlobalDataManager on every send, so a
                // changed address applies from the next request.
                val request = Request.Builder()
                    .url("http://${GlobalDataManager.getInstance().kdtIpP}:8182/kdt/get_comment")
                    .addHeader("kds_id", GlobalDataManager.getInstance().kdtUUid)
                    .addHeader("kds_version", GlobalDataManager.getInstance().kdiv)
                    .addHeader("kds_address", GlobalDataManager.getInstance().myIpaddress)
                    .addHeader("kds_dishup_flag", "${GlobalDataManager.getInstance().deshapModeFlag}")
                    .post(json.toByteArray(Charsets.UTF_8).toRequestBody(mediaType))
                    .build()

                client.newCall(request).enqueue(object: Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        //何もしない
                    }

                    // OkHttp calls this on a background thread, so the view work is posted to the
                    // main-looper handler.
                    override fun onResponse(call: Call, response: Response) {
                        if(isinitializebase == true) {
                            val mjson: String = response.body?.string() ?: ""
                            val freeWordResponse = JsonUtil.fromJson(mjson, FreeWordResponse::class.java)
                            if (freeWordResponse.result_status == 0) {
                                handler.post(object : Runnable {
                                    override fun run() {
                                        // Runs on the UI Thread
                                        if (freeWordResponse.free_word != null && mKdsChildFreeMemo.size > 0) {
                                            // id is the child's position in mKdsChildFreeMemo,
                                            // recorded when the request entry was built.
                                            mKdsChildFreeMemo[mSubfreeWordKey[mSubfreeWordKeyCount].id].MakeFreeImage(
                                                freeWordResponse.free_word!!
                                            )
                                            // Advancing the counter after the image is applied is
                                            // what moves the chain to the next queued entry.
                                            mSubfreeWordKeyCount++
                                            if (mSubfreeWordKeyCount < mSubfreeWordKeyCountMax) {
                                                handlerloadImage.postDelayed(runnable!!, 10)
                                            }
                                        }
                                    }
                                })
                            }
                        } else response.close()
                    }
                })

            }
        }
        handlerloadImage.post(runnable!!)
    }


    companion object{
        private var KEY_UNIQNO = "unno"
        /**
         * One client is shared by every instance, and its interceptor logs full request and
         * response bodies.
         */
        private val client = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
            .build()


        fun newInstance(munno: String) =
            KdsFreeMemoDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_UNIQNO,munno)
                }
            }
    }

}
