/*
 * A bottom popup with one numeric field, whose input filter and starting text depend on mType.
 * Callers set mType and mSelectedItem before the popup is created, because onCreate reads them
 * only once. Only a tap on the confirm view copies the field into text. Any other close leaves
 * text unchanged, and that includes the automatic dismiss when the keyboard is hidden.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge

import android.content.Context
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import charge.ChargeItem
import com.example.qiwan.sdk.R
import com.lxj.xpopup.core.BottomPopupView
import inputfilter.DecimalFilter
import inputfilter.MaxValueFilter
import kotlin.math.pow

class NumberInputPop(context: Context) : BottomPopupView(context) {
    private var mInput: EditText? = null
    private var mSureTv: View? = null
    var text = ""
    var mSelectedItem: ChargeItem? = null
    var mType = CusMoney
    /**
     * Starts at 1 so that a zero height arriving before the keyboard has ever opened does not
     * close the popup.
     */
    private var lastHeight = 1

    private fun textValue(): String {
        return mInput?.text?.toString() ?: ""
    }

    override fun getImplLayoutId(): Int {
        return R.layout.main_cus_money_input_pop
    }

    override fun onCreate() {
        super.onCreate()

        mInput = findViewById(R.id.mInput)
        mSureTv = findViewById(R.id.mSureTv)

        // If mType holds any other value, the field keeps its layout defaults and starts empty.
        if (mType == CusMoney) {

            mInput?.filters =
                arrayOf(DecimalFilter(maxInput = 10.0.pow(10.0)))
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

            val selectedItem = mSelectedItem
            // Prefill is empty when there is no item or its custom money is empty, and also when
            // customMoney is null.
            val customMoney =
                if (selectedItem == null || selectedItem.isCustomMoneyEmpty()) "" else selectedItem.customMoney
                    ?: ""
            mInput?.setText(customMoney)
            // Puts the cursor after the prefilled text, so typing appends to it.
            mInput?.setSelection(customMoney.length)

        } else if (mType == GoodsNum) {

            mInput?.filters =
                arrayOf(MaxValueFilter(10.0.pow(6.0).toInt()))

            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

            val goodsNum = mSelectedItem?.getGoodsNumText() ?: ""
            mInput?.setText(goodsNum)
            mInput?.setSelection(goodsNum.length)

        }



        mSureTv?.setOnClickListener {
            text = textValue()
            dismiss()
        }

    }

    /**
     * Example: the keyboard opens at 800, so lastHeight becomes 800. A later report of 0 then
     * dismisses the popup. The 800 stays stored, because only positive heights are recorded.
     */
    override fun onKeyboardHeightChange(height: Int) {
        super.onKeyboardHeightChange(height)
        Log.d("HeightChange", "onKeyboardHeightChange: $height")
        if (lastHeight > 1 && height <= 0) {
            dismiss()
        }
        if (height > 0) {
            lastHeight = height
        }
    }

    companion object {
        const val CusMoney = "CusMoney"
        const val GoodsNum = "GoodsNum"
    }

}
