/*
 * Gives typed access to the views of the Layout2.fragment_member_verify_phone layout, the largest
 * binding here with twenty-six required children. inflate builds the layout and hands its root to
 * bind. bind looks up each child by id in a fixed order, throws naming the first id not found, and
 * otherwise passes all of them to the private constructor. Besides plain views, the children
 * include a nested ConstraintLayout, two ConstraintLayout Group helpers, an EditText and six
 * TextViews with numbered ids, each treated as a separate required view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;
import com.cyvetra.ver2.view.textfields.BasicTextFields;

public final class VerifyPhoneBinding implements ViewBinding {
  /**
   * The outer root passed to bind. It is a different object from mainContent, which is a
   * ConstraintLayout found by its own id inside it.
   */
  private final ConstraintLayout rootView;

  public final Button submitButton;

  public final ConstraintLayout mainContent;

  /**
   * Group is a ConstraintLayout helper that is itself a View, so it is found and stored like the
   * other children; this class exposes no access to the views it refers to.
   */
  public final Group phoneGroup;

  public final EditText fakeInput;

  public final BasicTextFields phoneNumberField;

  public final ImageView toolbarLeftAction;

  public final LinearLayout countryCodeLayout;

  public final LinearLayout phoneCodeDisplayLayout;

  public final Toolbar toolbar;

  public final TextView contentDescText;

  public final TextView contentTitleText;

  public final TextView countryCodeText;

  public final TextView unreceivedSmsButtonText;

  public final TextView unreceivedSmsTipsText;

  public final TextView verifyTipsText;

  public final TextView resendButtonText;

  public final TextView sendMaxCountTipsText;

  public final TextView toolbarTitle;

  /**
   * The six typeCodeValue fields come from six separate ids, tv_type_code_value_1 to
   * tv_type_code_value_6, and each is checked on its own. There is no array, so code touching all
   * six must name each field.
   */
  public final TextView typeCodeValue1;

  public final TextView typeCodeValue2;

  public final TextView typeCodeValue3;

  public final TextView typeCodeValue4;

  public final TextView typeCodeValue5;

  public final TextView typeCodeValue6;

  public final Group typeSmsCodeGroup;

  public final View divider;

  /**
   * Takes the root plus twenty-six views in the same order as the fields; bind supplies them only
   * after all lookups succeed.
   */
  private VerifyPhoneBinding(ConstraintLayout rootView, Button submitButton,
      ConstraintLayout mainContent, Group phoneGroup,
      EditText fakeInput, BasicTextFields phoneNumberField,
      ImageView toolbarLeftAction, LinearLayout countryCodeLayout,
      LinearLayout phoneCodeDisplayLayout, Toolbar toolbar,
      TextView contentDescText, TextView contentTitleText,
      TextView countryCodeText, TextView unreceivedSmsButtonText,
      TextView unreceivedSmsTipsText, TextView verifyTipsText,
      TextView resendButtonText, TextView sendMaxCountTipsText,
      TextView toolbarTitle, TextView typeCodeValue1,
      TextView typeCodeValue2, TextView typeCodeValue3,
      TextView typeCodeValue4, TextView typeCodeValue5,
      TextView typeCodeValue6, Group typeSmsCodeGroup,
      View divider) {
    this.rootView = rootView;
    this.submitButton = submitButton;
    this.mainContent = mainContent;
    this.phoneGroup = phoneGroup;
    this.fakeInput = fakeInput;
    this.phoneNumberField = phoneNumberField;
    this.toolbarLeftAction = toolbarLeftAction;
    this.countryCodeLayout = countryCodeLayout;
    this.phoneCodeDisplayLayout = phoneCodeDisplayLayout;
    this.toolbar = toolbar;
    this.contentDescText = contentDescText;
    this.contentTitleText = contentTitleText;
    this.countryCodeText = countryCodeText;
    this.unreceivedSmsButtonText = unreceivedSmsButtonText;
    this.unreceivedSmsTipsText = unreceivedSmsTipsText;
    this.verifyTipsText = verifyTipsText;
    this.resendButtonText = resendButtonText;
    this.sendMaxCountTipsText = sendMaxCountTipsText;
    this.toolbarTitle = toolbarTitle;
    this.typeCodeValue1 = typeCodeValue1;
    this.typeCodeValue2 = typeCodeValue2;
    this.typeCodeValue3 = typeCodeValue3;
    this.typeCodeValue4 = typeCodeValue4;
    this.typeCodeValue5 = typeCodeValue5;
    this.typeCodeValue6 = typeCodeValue6;
    this.typeSmsCodeGroup = typeSmsCodeGroup;
    this.divider = divider;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static VerifyPhoneBinding inflate(LayoutInflater inflater) {
    // Supplies a null parent and false, so the parent.addView branch below never runs on this
    // path.
    return inflate(inflater, null, false);
  }

  public static VerifyPhoneBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which is what bind needs;
    // attaching through the inflater would return the parent instead.
    View root = inflater.inflate(Layout2.fragment_member_verify_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static VerifyPhoneBinding bind(View rootView) {
    int id;
    missingId: {
      id = Id.btn_submit_phone_verify;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = Id.cl_main_content;
      // Looked up by cl_main_content among the root's descendants; the outer root is not a
      // candidate, because findChildViewById skips the view it is given.
      ConstraintLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = Id.edit_phone_group;
      // Group lookups get the same null check as views, so a layout that drops the
      // edit_phone_group helper fails bind even if the views it grouped remain.
      Group phoneGroup = ViewBindings.findChildViewById(rootView, id);
      if (phoneGroup == null) {
        break missingId;
      }

      id = Id.et_fake_type;
      // Found as a plain EditText, unlike phoneNumberField, which uses BasicTextFields; each must
      // match its declared class or the assignment throws ClassCastException.
      EditText fakeInput = ViewBindings.findChildViewById(rootView, id);
      if (fakeInput == null) {
        break missingId;
      }

      id = Id.et_phone_number;
      BasicTextFields phoneNumberField = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberField == null) {
        break missingId;
      }

      id = Id.iv_toolbar_left_action;
      ImageView toolbarLeftAction = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLeftAction == null) {
        break missingId;
      }

      id = Id.ll_country_code;
      LinearLayout countryCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeLayout == null) {
        break missingId;
      }

      id = Id.ll_phone_verify_code_display;
      LinearLayout phoneCodeDisplayLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneCodeDisplayLayout == null) {
        break missingId;
      }

      id = Id.top_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = Id.tv_content_desc;
      TextView contentDescText = ViewBindings.findChildViewById(rootView, id);
      if (contentDescText == null) {
        break missingId;
      }

      id = Id.tv_content_title;
      TextView contentTitleText = ViewBindings.findChildViewById(rootView, id);
      if (contentTitleText == null) {
        break missingId;
      }

      id = Id.tv_country_code;
      TextView countryCodeText = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeText == null) {
        break missingId;
      }

      id = Id.tv_phone_unreceived_sms_btn;
      TextView unreceivedSmsButtonText = ViewBindings.findChildViewById(rootView, id);
      if (unreceivedSmsButtonText == null) {
        break missingId;
      }

      id = Id.tv_phone_unreceived_sms_tips;
      TextView unreceivedSmsTipsText = ViewBindings.findChildViewById(rootView, id);
      if (unreceivedSmsTipsText == null) {
        break missingId;
      }

      id = Id.tv_phone_verify_tips;
      TextView verifyTipsText = ViewBindings.findChildViewById(rootView, id);
      if (verifyTipsText == null) {
        break missingId;
      }

      id = Id.tv_resend_btn;
      TextView resendButtonText = ViewBindings.findChildViewById(rootView, id);
      if (resendButtonText == null) {
        break missingId;
      }

      id = Id.tv_send_max_count_tips;
      TextView sendMaxCountTipsText = ViewBindings.findChildViewById(rootView, id);
      if (sendMaxCountTipsText == null) {
        break missingId;
      }

      id = Id.tv_toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = Id.tv_type_code_value_1;
      TextView typeCodeValue1 = ViewBindings.findChildViewById(rootView, id);
      if (typeCodeValue1 == null) {
        break missingId;
      }

      id = Id.tv_type_code_value_2;
      TextView typeCodeValue2 = ViewBindings.findChildViewById(rootView, id);
      if (typeCodeValue2 == null) {
        break missingId;
      }

      // Order decides which id is reported. If, say, tv_type_code_value_3 and v_divider are both
      // missing, bind breaks here and the message names tv_type_code_value_3, since v_divider is
      // checked later.
      id = Id.tv_type_code_value_3;
      TextView typeCodeValue3 = ViewBindings.findChildViewById(rootView, id);
      if (typeCodeValue3 == null) {
        break missingId;
      }

      id = Id.tv_type_code_value_4;
      TextView typeCodeValue4 = ViewBindings.findChildViewById(rootView, id);
      if (typeCodeValue4 == null) {
        break missingId;
      }

      id = Id.tv_type_code_value_5;
      TextView typeCodeValue5 = ViewBindings.findChildViewById(rootView, id);
      if (typeCodeValue5 == null) {
        break missingId;
      }

      id = Id.tv_type_code_value_6;
      TextView typeCodeValue6 = ViewBindings.findChildViewById(rootView, id);
      if (typeCodeValue6 == null) {
        break missingId;
      }

      id = Id.type_sms_code_group;
      // A second Group, checked after the six code TextViews; its absence is reported only when
      // all earlier ids were found.
      Group typeSmsCodeGroup = ViewBindings.findChildViewById(rootView, id);
      if (typeSmsCodeGroup == null) {
        break missingId;
      }

      id = Id.v_divider;
      // Last lookup, so id now holds Id.v_divider, and a failure here reports v_divider after
      // twenty-five successful lookups.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast applies to the outer root, not mainContent. A root of another type throws
      // ClassCastException here even though every child was found.
      return new VerifyPhoneBinding((ConstraintLayout) rootView, submitButton, mainContent,
          phoneGroup, fakeInput, phoneNumberField, toolbarLeftAction, countryCodeLayout,
          phoneCodeDisplayLayout, toolbar, contentDescText, contentTitleText, countryCodeText,
          unreceivedSmsButtonText, unreceivedSmsTipsText, verifyTipsText, resendButtonText,
          sendMaxCountTipsText, toolbarTitle, typeCodeValue1, typeCodeValue2, typeCodeValue3,
          typeCodeValue4, typeCodeValue5, typeCodeValue6, typeSmsCodeGroup, divider);
    }
    // Reached only through a break, because the block's sole normal exit is the return above; id
    // therefore names a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
