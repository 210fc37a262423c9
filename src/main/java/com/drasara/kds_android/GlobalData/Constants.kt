/*
 * Gathers fixed app-wide values in one companion object, read as Constants.X without an instance:
 * integer codes for versions, layouts, panels, themes, cooking and menu states, string codes for
 * sub-menu print methods, and hex color strings. debugprint is its only function.
 */
package com.drasara.kds_android.GlobalData

class Constants {

    companion object {


        /**
         * Uses println, so messages go to standard output with no tag or level.
         */
        fun debugprint(messg: String){
            println(messg)
        }
        // KDT
        //KDT設定メニュー
         const val KDTcheckversion130                = 130  //KDT実行version
         /**
          * These are integers, so versions compare numerically, with 130 below 140.
          */
         const val KDTcheckversion140                = 140   //KDT実行version


        // メニューベースタイプ ( 0:基本タイプ、1:印刷スプリット、 2:振り返り、3:基本_画像啓示 )
        //メニューベースタイプ
         const val MenuBaseLayoutType01              = 0   //基本タイプ
         const val MenuBaseLayoutType02              = 1   //印刷スプリット
        const val MenuBaseLayoutHistory  = 2   //振り返り
         const val MenuBaseLayoutType05              = 3   //基本_画像啓示


        // パネルタイプ ( 0:直置き、1;スプリットボーダー　、2:履歴　.3 : 会計済み ）
        //レイアウトタイプ　パネルタイプ
         const val PANEL_TYPE_00               = 0
         const val PANEL_TYPE_01               = 1
         /**
          * Equals MenuBaseLayoutHistory's 2, but the groups differ, so compare only within a
          * group.
          */
         const val PANEL_TYPE_HISTORY          = 2
         const val PANEL_TYPE_03               = 3


        // サブメニュー 商品プリント　( 1:印刷スプリット　2：プリンタ含む　 3:メニュー含む　）
        //スプリット印刷メニュー設定　
         const val SUB_MENU_PRINT_METHOD_default1    = "1"  //基本
        /**
         * Print methods are strings compared as text; the menu split is "3" and the printer split
         * "2", as the group comment above lists.
         */
        const val SUB_MENU_PRINT_METHOD_Menu_Split = "3"
        const val SUB_MENU_PRINT_METHOD_Printer_Split = "2"

         const val Head_TEXT_Color_default           = "#4E423E"


        //テーマの種類。
         const val LayoutTheme_01                    = 0
         const val LayoutTheme_02                    = 1
         /**
          * No theme constant holds 2; the values jump from 1 to 3.
          */
         const val LayoutTheme_04                    = 3
         const val LayoutTheme_05                    = 4


        //サブメニュー　左右エリア　背景色
         const val ProductBackGroundColor00          = "#FFFFFF"   //標準
         const val ProductBackGroundColor01          = "#FCEEB5"   //タイプ01
         const val ProductBackGroundColor03          = "#CCEBF7"   //タイプ03


        //調理ステータス
          const val BeforeCookingFlag                 = 0   // 調理前
          const val CookingCookingFlag                = 1  //調理中
          const val AfterCookingFlag                  = 2  //調理済み
         const val DeshappedFlag                     = 3  //下膳済み


         /**
          * Menu states form their own group: cancel is negative, and no constant holds 1.
          */
         const val Menucancel                        = -1
          const val MenuNormal                        = 0
          const val MenuFire                          = 2

         const val MenuStatusBackGround03            = "#646464"
         const val MenuStatusBackGround04            = "#F7DDDC"

        //ステータス背景色　クック開始、完成待ち、完成済み
         const val TableStatus_start                 = "#8298B2"
         const val TableStatus_cooking               = "#5CB85C"
         const val TableStatus_cooking_END           = "#A0A0A0"
         /**
          * Same gray as TableStatus_cooking_END, so the two states share one color.
          */
         const val TableStatus_End                   = "#A0A0A0"
         const val TableStatus_ImmediateAccounting =  "#8BC34A"   //即会計 ＜会計前＞
         const val TableStatus_default               = "#EAE7E7"

         /**
          * Milliseconds as a Long, the type Handler.postDelayed takes.
          */
         const val Animewait                           = 400L

         const val ReturnON                 = 1
         const val ReturnOFF                = 0

        //select item 選択無し
         const val SelectItemON             = 1
         const val SelectItemOFF            = 0

        //設定ボタン
         const val SETTING_INFORMATION = 0
         const val SETTING_KDT_SETTING = 1

    }
}
