package com.kc.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kc.common.R;

/**
 * Cancelable loading dialog with a rotating image and a message. Instances are created through
 * the static createLoadingDialog methods, or with the default message through the public constructor.
 */
public class LoadingDialog extends Dialog {

    private Context context;
    //提示信息
    private String msg;

    public LoadingDialog(Context context) {
        this(context, context.getString(R.string.loading_text));
    }

    private LoadingDialog(Context context, String msg) {
        // 加载样式
        super(context, R.style.cm_loading_dialog);
        this.context = context;
        this.msg = msg;
        init();
    }

    /**
     * 初始化布局及动画
     */
    private void init() {
        // 实例化加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.cm_loading_dialog, null);
        //加载布局
        LinearLayout dialog_view = (LinearLayout) view.findViewById(R.id.dialog_view);
        //旋转图片
        ImageView img = (ImageView) view.findViewById(R.id.img);
        // The animation is started before the dialog is shown, so it is already running when the
        // dialog appears.
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);

        // 实例化加载动画
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_load_animation);
        //进行图片动画
        img.startAnimation(animation);
        // 加载过程提示消息
        tipTextView.setText(msg);
        // 是否响应返回键
        setCancelable(true);
        // The content view is the dialog_view layout found inside the inflated view, not the
        // inflated view itself.
        setContentView(dialog_view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * @param context 上下文句柄
     * @param msg     消息
     * @return dialog
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        return new LoadingDialog(context, msg);
    }

    public static Dialog createLoadingDialog(Context context) {
        // Uses the default message from R.string.loading_text.
        return new LoadingDialog(context, context.getString(R.string.loading_text));
    }
}
