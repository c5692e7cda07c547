package com.sdk.rewardlib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Each call builds a new Toast with its own view; show() shows the latest one.
 */
public class NotifyToast {

    private static NotifyToast instance;

    private static Toast toast;

    private NotifyToast(){}

    public static NotifyToast makeToast(Context context, int iconId, CharSequence text, int duration){
        if (instance == null){
            instance = new NotifyToast();
        }
        // A view per toast, so a toast still shown or queued keeps its own text and icon.
        View toastView = LayoutInflater.from(context).inflate(R.layout.notify_toast, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        toastView.setLayoutParams(params);

        TextView messageView = toastView.findViewById(R.id.tv_message);
        ImageView iconView = toastView.findViewById(R.id.iv_image);

        toast = new Toast(context);
        toast.setView(toastView);
        // Stretches across the top of the screen with no offset.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setDuration(duration);

        messageView.setText(text);
        iconView.setBackgroundResource(iconId);

        return instance;
    }

    public void show(){
        if (toast != null)
            toast.show();
    }

}
