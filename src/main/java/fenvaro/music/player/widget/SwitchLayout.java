/*
 * Turns an ImageView into an on/off toggle. Each click flips checked, swaps the icon and reports
 * the new state to an EqSwitchCallback, using the callback method that type selects. setChecked
 * does the same for changes made in code and lets the caller choose isAutoPlay. Call setType
 * before use, because it picks both the icon pair and the callback. With type 0, or any value
 * outside 1 to 7, the icon still toggles but no callback runs.
 */
package fenvaro.music.player.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import callback.EqSwitchCallback;

import util.AppUtils;

/**
 * 控件重写类
 *
 */
@SuppressLint("AppCompatCustomView")
public class SwitchLayout extends ImageView implements View.OnClickListener {

    /**
     * May stay null; every branch of notifyCallback checks it first, so an unset callback only
     * means nobody is told about a toggle.
     */
    private EqSwitchCallback callback;
    private boolean checked;     //开关是否开启
    /**
     * Selects both the callback fired by notifyCallback and the icon pair; 6 uses its own drawables,
     * every other value shares one pair.
     */
    private int type = 0;  //0 ,默认未设置模式.1 :均衡器开关。2：3D环绕 3：重低音 4：响度增益 5：声场 6：摇滚模式 7：嗨爆电音

    /**
     * No icon is set here; the first one comes from setType, setChecked or a click.
     */
    public SwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
        init();
    }

    /**
     * 重置
     */
    private void reset() {
        checked = false;
    }

    /**
     * 初始化
     */
    private void init() {
        setOnClickListener(this);
    }


    /**
     * 回调接口
     */
    private void notifyCallback(boolean isAutoPlay) {
        // Reads checked as already updated, so both callers assign it before calling this; unknown
        // types fall to default and report nothing.
        switch (type) {
            case 1:
                if (callback != null) {
                    callback.onEqualizerSwitch(checked, isAutoPlay);
                }
                break;
            case 2:
                if (callback != null) {
                    callback.onSurroundSwitch(checked, isAutoPlay);
                }
                break;
            case 3:
                if (callback != null) {
                    callback.onBassBoostSwitch(checked, isAutoPlay);
                }
                break;
            case 4:
                if (callback != null) {
                    callback.onLoudnessSwitch(checked, isAutoPlay);
                }
                break;
            case 5:
                if (callback != null) {
                    callback.onSoundFieldSwitch(checked, isAutoPlay);
                }
                break;
            case 6:
                if (callback != null) {
                    callback.onRockModeSwitch(checked, isAutoPlay);
                }
                break;
            case 7:
                if (callback != null) {
                    callback.onElectronicSwitch(checked, isAutoPlay);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取checked
     *
     * @return checked
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * 设置控件状态
     *
     * @param checked checked
     */
    public void setChecked(boolean checked, boolean isAutoPlay) {
        this.checked = checked;
        if (type == 6) {
            // The same type-6 check and drawable pair appear in onClick and setType, so an icon
            // change has to be made in all three places.
            setImageDrawable(AppUtils.getDrawable(checked ? 2131232064 : 2131232065));
        } else {
            setImageDrawable(AppUtils.getDrawable(checked ? 2131231110 : 2131231109));
        }
        // Notifies even when the value did not change, so setting the same state twice reports it
        // twice.
        notifyCallback(isAutoPlay);
    }

    /**
     * 开启动画
     *
     * @param context context
     */
    public void playAnimation(Context context) {
        Animation showAnim = AnimationUtils.loadAnimation(context, fenvaro.music.player.R.anim.eq_switch_shake);
        startAnimation(showAnim);
    }

    @Override
    public void onClick(View view) {
        // A click always reports isAutoPlay as true; only setChecked lets the caller pass false.
        checked = !checked;
        if (type == 6) {
            setImageDrawable(AppUtils.getDrawable(checked ? 2131232064 : 2131232065));
        } else {
            setImageDrawable(AppUtils.getDrawable(checked ? 2131231110 : 2131231109));
        }
        notifyCallback(true);
    }

    /**
     * 设置回调监听
     *
     * @param callback callback
     */
    public void setOnEqSwitchCallBack(EqSwitchCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置控件类型,参考{@link SwitchLayout#type}
     *
     * @param type 类型
     */
    public void setType(int type) {
        // Shows the off icon and fires no callback, whatever checked currently holds.
        this.type = type;
        if (type == 6) {
            setImageDrawable(AppUtils.getDrawable(2131232065));
        } else {
            setImageDrawable(AppUtils.getDrawable(2131231109));
        }
    }

}
