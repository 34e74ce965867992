/*
 * Builds a centered modal dialog entirely in code and displays it at once from the constructor.
 * The dialog shows a white card holding a message label and a masked text field, above a row of
 * two buttons. Callers then set the message, attach click handlers, and can hide the field or
 * toggle the cancel button. None of these calls closes the dialog, so a handler has to call
 * dismiss itself. All views are created once in the constructor and kept in fields, which the
 * later methods act on.
 */
package com.privilin.loginplugin.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilin.payPlugin.ViewUtils;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Non-cancelable dialog with a message, a password field and cancel/confirm buttons.
 * The dialog is shown as soon as it is constructed.
 */
public final class LoginPasswordDialog
{
  /**
   * Kept for getContext and for looking up the input method service in dismiss.
   */
  private Context context;
  private TextView messageText;
  private EditText passwordInput;
  private LinearLayout buttonLayout;
  private Button cancelButton;
  private Button confirmButton;
  /**
   * Created and shown in the constructor; show and dismiss both check isShowing, so a repeated
   * call does nothing.
   */
  private Dialog dialog;

  public LoginPasswordDialog(Context context)
  {
    this.context = context;
    // The root fills the dialog window so that its centered gravity can place the card in the
    // middle.
    LinearLayout rootLayout = new LinearLayout(context);
    LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
    rootParams.gravity = Gravity.CENTER;
    rootLayout.setGravity(Gravity.CENTER);
    rootLayout.setLayoutParams(rootParams);
    LinearLayout contentLayout = new LinearLayout(context);
    // The card spans the width minus the side margins set below, and its height follows its
    // content.
    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    contentParams.gravity = Gravity.CENTER;
    contentParams.leftMargin = ViewUtils.dipToPx(10, context);
    contentParams.rightMargin = ViewUtils.dipToPx(10, context);
    contentLayout.setBackgroundDrawable(ViewUtils.createBackground(Color.WHITE, Paint.Style.FILL, context));
    contentLayout.setGravity(Gravity.CENTER);
    // Stacks the input block above the button row.
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setPadding(ViewUtils.dipToPx(10, context), ViewUtils.dipToPx(10, context), ViewUtils.dipToPx(10, context), ViewUtils.dipToPx(10, context));
    contentLayout.setLayoutParams(contentParams);
    LinearLayout inputLayout = new LinearLayout(context);
    LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    inputLayout.setGravity(Gravity.CENTER);
    inputLayout.setOrientation(LinearLayout.VERTICAL);
    // Horizontal padding only; vertical spacing comes from the top margins of the message and the
    // field.
    inputLayout.setPadding(ViewUtils.dipToPx(10, context), 0, ViewUtils.dipToPx(10, context), 0);
    inputLayout.setLayoutParams(inputLayoutParams);
    this.messageText = new TextView(context);
    LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    messageParams.topMargin = ViewUtils.dipToPx(10, context);
    this.messageText.setTextColor(0xFF333333);
    this.messageText.setTextSize(ViewUtils.getTextSize(8, context));
    this.messageText.setPadding(ViewUtils.dipToPx(10, context), 0, 0, 0);
    this.messageText.setLayoutParams(messageParams);
    this.passwordInput = new EditText(context);
    // Fixed width from dipToPx(200); height MATCH_PARENT inside a WRAP_CONTENT parent.
    LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(ViewUtils.dipToPx(200, context), MATCH_PARENT);
    passwordParams.leftMargin = ViewUtils.dipToPx(10, context);
    passwordParams.rightMargin = ViewUtils.dipToPx(10, context);
    passwordParams.topMargin = ViewUtils.dipToPx(10, context);
    this.passwordInput.setHint("请输入星云账号密码");
    // The password variation only applies together with TYPE_CLASS_TEXT; the combination masks
    // typed characters.
    this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    this.passwordInput.setLayoutParams(passwordParams);
    this.passwordInput.setTextSize(ViewUtils.getTextSize(8, context));
    inputLayout.addView(this.messageText);
    inputLayout.addView(this.passwordInput);
    this.buttonLayout = new LinearLayout(context);
    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    buttonLayoutParams.topMargin = ViewUtils.dipToPx(10, context);
    buttonLayoutParams.bottomMargin = ViewUtils.dipToPx(10, context);
    this.buttonLayout.setGravity(Gravity.CENTER);
    this.buttonLayout.setLayoutParams(buttonLayoutParams);
    this.cancelButton = new Button(context);
    // Both buttons get the same size, but only cancel has a right margin. That margin is the gap
    // between them, and it goes away with the button when hideCancelButton sets it GONE.
    LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewUtils.dipToPx(70, context), ViewUtils.dipToPx(35, context));
    cancelParams.rightMargin = ViewUtils.dipToPx(10, context);
    this.cancelButton.setBackgroundDrawable(ViewUtils.createButtonBackground(0xFFC5051B, 0xFFF8302B));
    this.cancelButton.setText("取消");
    this.cancelButton.setTextColor(Color.WHITE);
    this.cancelButton.setTextSize(ViewUtils.getTextSize(7, context));
    this.cancelButton.getPaint().setFakeBoldText(true);
    this.cancelButton.setLayoutParams(cancelParams);
    this.confirmButton = new Button(context);
    LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(ViewUtils.dipToPx(70, context), ViewUtils.dipToPx(35, context));
    this.confirmButton.setBackgroundDrawable(ViewUtils.createButtonBackground(0xFFC5051B, 0xFFF8302B));
    this.confirmButton.setText("确定");
    this.confirmButton.setTextColor(Color.WHITE);
    this.confirmButton.setTextSize(ViewUtils.getTextSize(7, context));
    this.confirmButton.getPaint().setFakeBoldText(true);
    this.confirmButton.setLayoutParams(confirmParams);
    this.buttonLayout.addView(this.cancelButton);
    this.buttonLayout.addView(this.confirmButton);
    // The order of addView sets the vertical order, so the input block sits above the button row.
    rootLayout.addView(contentLayout);
    contentLayout.addView(inputLayout);
    contentLayout.addView(this.buttonLayout);
    LinearLayout.LayoutParams dialogContentParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    dialogContentParams.gravity = Gravity.CENTER;
    this.dialog = new Dialog(context);
    Window window = this.dialog.getWindow();
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.gravity = Gravity.CENTER;
    window.setGravity(Gravity.CENTER);
    window.setAttributes(attributes);
    // Android only accepts FEATURE_NO_TITLE before setContentView.
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // With both the cancel flag and the outside-touch flag off, neither the back key nor a tap
    // outside closes the dialog, only dismiss() does.
    this.dialog.setCancelable(false);
    // A transparent window lets only the card's own rounded background show instead of the default
    // dialog frame.
    this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    this.dialog.setCanceledOnTouchOutside(false);
    this.dialog.setContentView(rootLayout, dialogContentParams);
    this.dialog.show();
  }

  public final void setConfirmListener(View.OnClickListener listener)
  {
    // Replaces any earlier listener; the dialog stays open after the click unless the listener
    // dismisses it.
    this.confirmButton.setOnClickListener(listener);
  }

  public final void hidePasswordInput()
  {
    // GONE also frees the field's space in the layout; no method here makes it visible again.
    this.passwordInput.setVisibility(View.GONE);
  }

  public final void hideCancelButton()
  {
    // The button stays hidden until showCancelButton is called; its click listener is kept while
    // hidden.
    this.cancelButton.setVisibility(View.GONE);
  }

  public final void showCancelButton()
  {
    this.cancelButton.setVisibility(View.VISIBLE);
  }

  public final void setCancelListener(View.OnClickListener listener)
  {
    this.cancelButton.setOnClickListener(listener);
  }

  public final void dismiss()
  {
    // Skips the work when the dialog is already closed, so calling dismiss twice is harmless.
    if (this.dialog.isShowing())
    {
      // hide the soft keyboard before closing the dialog
      ((InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.passwordInput.getWindowToken(), 0);
      this.dialog.dismiss();
    }
  }

  public final Context getContext()
  {
    return this.context;
  }

  public final void setMessage(String message)
  {
    // Can be called at any time after construction; the label resizes to the new text because it
    // wraps its content.
    this.messageText.setText(message);
  }

  public final void show()
  {
    // Reopens a dismissed dialog with its views and listeners unchanged, including any text
    // already typed in the field.
    if (!this.dialog.isShowing())
      this.dialog.show();
  }
}
