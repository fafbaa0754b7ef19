/*
 * Collects a recipient name, a Hong Kong mobile number and a locker pickup site during checkout,
 * then saves them as an address through the cart controller. onActivityCreated builds a blank
 * Address and seven form rows, and finds the express entry whose method is "locker-pickup". It
 * then cascades city to district to site, defaulting each level to its first entry and copying the
 * chosen site into the Address. Picker choices re-run that cascade from the changed level down.
 * Saving validates the rows, posts the address, and on status 1 stores the returned id, updates
 * the CheckOut and returns to the checkout screen; the leaving flag drops responses that arrive
 * after Back.
 */
package checkout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.cart.UrlBuilder;
import app.core.BaseFragment;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.model.ItemOptions;
import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.ui.CheckoutDeliveryAdapter;
import app.util2.AppUtils;
import app.editor.page.DeviceUtils;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.modal.Address;
import hd.tintint.l.android.modal.CheckOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 购物车流程中, 顺丰智能柜自选点地址的填写页面
 */

public class CartDeliverySfAddressFragment extends BaseFragment {
    /**
     * The host activity of this instance. It is set in loadArguments.
     */
    private TTCheckOutActivity activity;

    private LinearLayoutManager layoutManager;
    private CheckoutDeliveryAdapter adapter;
    /**
     * Held so showServiceError can skip opening a second dialog while this one is still added.
     */
    private TextDialogFragment alertDialog;
    /**
     * Kept so onDestroyView removes the listener from the same observer it was added to.
     */
    private ViewTreeObserver layoutObserver;
    /**
     * Filled in two stages: locker fields by onAreaChanged on every site change, name and phone by
     * collectAddressFields just before saving.
     */
    private Address address;
    //自提柜配送方式, 提供城市、地区和站点的选项
    private TTCheckOutActivity.Express express;

    /**
     * Seven rows shared with the adapter; rows 4 to 6 keep label and value equal to the selected
     * city, district and site name.
     */
    private ArrayList<ItemOptions> formItems;
    /**
     * Districts of the current city; each map's first key is a district name and its value is that
     * district's Site list. Replaced on every city change.
     */
    private ArrayList<HashMap> districtGroups;
    /**
     * Sites of the current district, searched by findArea; replaced on every district change.
     */
    private ArrayList<TTCheckOutActivity.Site> areas;
    /**
     * Picker choices built in the same order as optionTree, districtGroups and areas, so a picker
     * index matches the list index.
     */
    private String[] districtNames, cityNames, areaNames;

    private RecyclerView recyclerView;
    private ImageButton backButton;
    private TextView nextButton, descriptionView;
    private View contentView, rootLayout;

    /**
     * 已按返回离开页面, 忽略之后返回的请求结果
     */
    private boolean leaving;

    /**
     * Compares the root view height with the bottom of the visible frame. With height 2000, bottom
     * 1880 and a 120 px navigation bar, the difference is 120, which is within the bar height, so
     * the keyboard counts as closed and the content view takes focus. With the keyboard open the
     * difference is larger, and at 0 nothing happens.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);

            //键盘收起时, 让内容区域取得焦点
            int navigationBarHeight = DeviceUtils.getNavigationBarHeight(activity);
            int heightDiff = rootLayout.getRootView().getHeight() - r.bottom;
            if(heightDiff > 0 && heightDiff <= navigationBarHeight) {
                contentView.requestFocus();
            }
        }
    };


    /**
     * Clickable text that opens the container activity on the localized service terms page, drawn
     * without underline in the given color resource.
     */
    public static class ServiceLinkSpan extends ClickableSpan{
        Activity activity;
        String textSize;
        int colorRes;

        /**
         * @param textSize: 字体大小, 为null时不改变
         */
        public ServiceLinkSpan(Activity activity, int colorRes, String textSize){
            // Parsed with Integer.valueOf in updateDrawState, so a non-null value must be a
            // decimal integer in dp.
            this.textSize = textSize;
            this.activity = activity;
            this.colorRes = colorRes;
        }


        @Override
        public void onClick(View view) {
            // The Intent, URL and launch all use the span's own activity.
            Intent intent = new Intent(activity, TTContainerActivity.class);
            intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
            intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 3);
            String url = UrlBuilder.buildLocalizedUrl(activity, UrlBuilder.sfServiceTermsPath);
            intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2", url);
            activity.startActivity(intent);
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            // The base call applies the link color and underline; both are overridden below.
            super.updateDrawState(ds);
            if(textSize != null){
                ds.setTextSize(AppUtils.dpToPx(activity, Integer.valueOf(textSize)));
            }
            ds.setUnderlineText(false); //去掉下划线
            ds.setColor(ContextCompat.getColor(activity, colorRes));//字体颜色
        }
    }


    private void bindListeners(){
        layoutObserver = rootLayout.getViewTreeObserver();
        layoutObserver.addOnGlobalLayoutListener(layoutListener);

        // Tapping the empty root area hides the keyboard; isTooSoon drops repeated taps within the
        // debounce window.
        rootLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                if(super.isTooSoon()) return;
                activity.hideKeyboard(view);
            }
        });

        adapter.setListener(new CheckoutDeliveryAdapter.FieldListener() {


            @Override
            public void onFieldTouch(View view, int position) {
                // Only rows 4 to 6 open a picker; touching any other row just dismisses the
                // keyboard.
                activity.dismissKeyboard();
                if(position == 4) showPicker(4);
                if(position == 5) showPicker(5);
                if(position == 6) showPicker(6);
            }

            @Override
            public String getFieldText(int position) {
                // Called by the adapter to get a row's error text; validateField also updates the
                // row's visible flag.
                return validateField(position);
            }

            @Override
            public void setFieldText(String text, int position) {
                // Typed text goes into both label and value, so validation and
                // collectAddressFields read what the user entered.
                formItems.get(position).label = text;
                formItems.get(position).value = text;
            }
        });


        backButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                if(super.isTooSoon()) return;
                // Set before leaving so a saveAddress callback still in flight returns early
                // instead of changing screens.
                leaving = true;
                activity.hideLoading();

                activity.hideKeyboard(view);
                activity.onBackPressed();
            }
        });


        nextButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                if(super.isTooSoon()) return;
                activity.hideKeyboard(view);
                if(!validateAll()) return;
                collectAddressFields();
                activity.showLoading();
                // Locker fields are already in address from the cascade; collectAddressFields adds
                // name and phone just before this call.
                EditorServices.cartController.saveAddress(address.toNameValuePairs("address", true), new JsonObjectHandler(activity) {
                    @Override
                    public void onResult(int status, String message, String error, JSONObject data) {
                        // Ignores the result if the user went back or the fragment is no longer
                        // attached.
                        if(leaving || !isAdded()) return;
                        activity.hideLoading();
                        if(status == 1){
                            // On success the new id is stored, shipping fields are copied into the
                            // CheckOut, and the address is applied before switching back to the
                            // checkout fragment.
                            address.id = data.optJSONObject("data").optInt("address_id");
                            saveCheckOut();
                            activity.applyAddress(address);
                            activity.showMessage(getString(R.string.alert_message_successful_change));
                            activity.showCheckoutFragment();
                        }else{
                            showServiceError(status, message, error);
                        }
                    }
                });
            }
        });
    }


    /**
     * Replaces every toolbar view with a custom bar and assigns backButton and nextButton, so it
     * must run before bindListeners.
     */
    private void setupToolbar(String title){
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        android.view.View customNav = inflater.inflate(R.layout.toolbar_base_next, null);
        ((TextView)customNav.findViewById(R.id.txt_action_title)).setText(title);

        Toolbar toolbar = activity.getToolbar();
        toolbar.removeAllViews();
        toolbar.addView(customNav);
        // Zero insets let the custom bar span the full toolbar width.
        toolbar.setContentInsetsAbsolute(0, 0);
        backButton = (ImageButton) findViewIn(toolbar, R.id.action_back);
        backButton.setImageResource(R.mipmap.icon_navigationbar_arrowback_dark);
        nextButton = (TextView) findViewIn(toolbar, R.id.action_next);
        nextButton.setText(R.string.action_save);
    }


    /**
     * Returns -1 when val is not in source.
     */
    private int indexOfItem(String[] source, String val) {
        return Arrays.asList(source).indexOf(val);
    }


    /**
     * 选择器确定后, 更新对应的选项
     * @param content 选中的值
     * @param position 选项的位置
     */
    private void saveChoice(String[] content, int position){
        // Only content[0] is used; each case re-runs the cascade from that level down.
        switch(position){
            case 4:
                onCityChanged(content[0]);
                break;
            case 5:
                onDistrictChanged(content[0]);
                break;
            case 6:
                onAreaChanged(content[0]);
                break;
        }
    }


    /**
     * Trims the row's value and reports the required-field message if it is empty or a null
     * string, then applies the phone check. For example, a phone value of " " trims to empty and
     * gets the required message, not the format message. The row's visible flag becomes true only
     * when no message remains.
     */
    private String validateField(int position) {
        String msg = null;
        String inputTxt = formItems.get(position).value.trim();
        //必填的检测
        if (AppUtils.isNullOrNullString(inputTxt)) {
            msg = getString(R.string.form_hint_required_fields);
        }
        //手机号格式的检测
        msg = checkPhoneFormat(position, msg);
        formItems.get(position).visible = msg == null;
        return msg;
    }


    /**
     * Validates every row without stopping early, so each row's visible flag is refreshed. Later
     * checks overwrite earlier ones, so the message shown belongs to the lowest failing position.
     * For example, with an empty name and an invalid phone, the phone error is replaced by the
     * name error. A failing row is validated twice, once for the test and once for the text.
     */
    private boolean validateAll() {
        String error = null;

        if (validateField(6) != null) {
            error = validateField(6);
        }

        if (validateField(5) != null) {
            error = validateField(5);
        }

        if (validateField(4) != null) {
            error = validateField(4);
        }

        if (validateField(2) != null) {
            error = validateField(2);
        }

        if (validateField(1) != null) {
            error = validateField(1);
        }

        if (error != null) activity.showMessage(error);
        refreshAdapter();
        return error == null;
    }


    /**
     * Runs only for row 2 and only when no required-field message exists, so an empty phone
     * reports "required" rather than "invalid".
     */
    private String checkPhoneFormat(int position, String msg) {
        if(position == 2 && msg == null){
            String inputTxt = formItems.get(position).value.trim();
            if(!Address.isHongKongPhone(inputTxt)) {
                return getString(R.string.form_hint_cellphone_hk_invalid);
            }
        }
        return msg;
    }


    /**
     * Matches the city against the first key of each optionTree map and returns that map's
     * district list, or an empty list if no key matches.
     */
    private ArrayList<HashMap> getDistrictGroups(String city){
        ArrayList<HashMap> arrayList = new ArrayList<>();

        for(int i = 0; i < express.optionTree.size(); i++){
            if(express.optionTree.get(i).keySet().toArray()[0].equals(city)) return express.optionTree.get(i).get(city);
        }

        return arrayList;
    }


    /**
     * Same lookup one level down, casting the stored value to a Site list; returns an empty list
     * when the district is absent.
     */
    private ArrayList<TTCheckOutActivity.Site> getAreaList(String district){
        ArrayList<TTCheckOutActivity.Site> arrayList = new ArrayList<>();

        for(int i = 0; i < districtGroups.size(); i++){
            if(districtGroups.get(i).keySet().toArray()[0].equals(district)) return (ArrayList<TTCheckOutActivity.Site>)districtGroups.get(i).get(district);
        }

        return arrayList;
    }


    /**
     * Returns the first site whose name matches, or a new empty Site when none does.
     */
    private TTCheckOutActivity.Site findArea(String area){
        TTCheckOutActivity.Site site = new TTCheckOutActivity.Site();

        for(int i = 0; i < areas.size(); i++){
            if(areas.get(i).name.equals(area)){
                return areas.get(i);
            }
        }

        return site;
    }


    /**
     * Only error is shown; code and message are not used. An error equal to "null" in any case is
     * replaced by the unknown-error text. The left button label is empty and both buttons just
     * dismiss.
     */
    private void showServiceError(int code, String message, String error) {
        activity.hideLoading();

        //防止重复弹窗
        if (alertDialog != null && alertDialog.isAdded()) {
            return;
        }

        if (AppUtils.equalsAnyIgnoreCase(error, "null")) error = getString(R.string.error_unknown);

        alertDialog = TextDialogFragment.newInstance(getString(R.string.alert_title_service_error),
                error,
                "",
                getString(R.string.confirm),
                new ButtonListener() {
                    @Override
                    public void onLeftClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show(getChildFragmentManager(), "");
    }


    /**
     * City names come from the first key of each optionTree map. Selecting the first city starts
     * the cascade, which needs express set and optionTree non-empty.
     */
    private void initCityNames() {
        cityNames = new String[express.optionTree.size()];
        for(int i = 0; i < express.optionTree.size(); i++){
            cityNames[i] = String.valueOf(express.optionTree.get(i).keySet().toArray()[0]);
        }
        onCityChanged(cityNames[0]);
    }


    /**
     * Order matters: rows 1, 2 and 4 read address fields, so initAddress comes first.
     * initCityNames needs express from initExpress, and its cascade writes into formItems and
     * address, so it runs last.
     */
    private void loadFormData(){
        initAddress();
        initFormItems();
        initExpress();
        initCityNames();
    }


    /**
     * Country and the locker defaults here are placeholders; every field except country is
     * overwritten by onAreaChanged when the cascade runs.
     */
    private void initAddress(){
        address = new Address();
        address.country = "香港";

        address.city = "";
        address.area = "";
        address.address = "";

        address.cvsCode = "";
        address.cvsTypeTitle = "";
        address.type = "EF_LOCKER";
    }


    /**
     * Takes the first express whose shippingMethod is "locker-pickup"; if there is none, express
     * stays null.
     */
    private void initExpress(){
        for(int i =0; i < activity.getExpressList().size(); i++){
            if(activity.getExpressList().get(i).shippingMethod.equals("locker-pickup")){
                express = activity.getExpressList().get(i);
                break;
            }
        }
    }


    /**
     * Rows 0 and 3 carry only a heading label. Rows 1 and 2 start from the address name and phone.
     * Rows 4 to 6 are not clickable and start empty until the cascade fills them. Only the phone
     * row gets level 3.
     */
    private void initFormItems(){
        formItems = new ArrayList<>();

        //添加到列表
        for(int i = 0; i < 7; i++){
            ItemOptions itemOptions = new ItemOptions();
            switch (i){
                case 0:
                    itemOptions.index = 0;
                    itemOptions.label = getString(R.string.receiver_name);
                    break;
                case 1:
                    itemOptions.index = 2;
                    itemOptions.name = getString(R.string.delivery_placeholder_recipient);
                    itemOptions.label = itemOptions.value = address.name;
                    break;
                case 2:
                    itemOptions.index = 2;
                    itemOptions.name = getString(R.string.receiver_sf_phone_placeholder);
                    itemOptions.label = itemOptions.value = address.phone;
                    itemOptions.level = 3;
                    break;
                case 3:
                    itemOptions.index = 0;
                    itemOptions.label = getString(R.string.receiver_sf_delivery_point);
                    break;
                case 4:
                    itemOptions.clickable = false;
                    itemOptions.index = 1;
                    itemOptions.label = itemOptions.value = address.city;
                    itemOptions.name = getString(R.string.delivery_placeholder_city_tw);
                    break;
                case 5:
                    itemOptions.clickable = false;
                    itemOptions.index = 1;
                    itemOptions.value = "";
                    itemOptions.label = "";
                    itemOptions.name = getString(R.string.delivery_placeholder_district);
                    break;
                case 6:
                    itemOptions.clickable = false;
                    itemOptions.index = 1;
                    itemOptions.value = "";
                    itemOptions.label = "";
                    itemOptions.name = getString(R.string.delivery_placeholder_district);
                    break;
            }
            formItems.add(itemOptions);
        }
    }


    /**
     * Reuses an existing adapter and turns off change animations, so refreshItem updates redraw a
     * row without animating it.
     */
    private void setupRecyclerView(){
        if(adapter == null) adapter = new CheckoutDeliveryAdapter(activity, null);
        DividerItemDecoration dividerDec = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerDec.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider_style2));

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerDec);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//关闭item变化的动画
    }



    /**
     * contentView is the activity's content root, which layoutListener focuses when the keyboard
     * closes.
     */
    @Override
    protected void setupViews(android.view.View rootView) {
        contentView = getActivity().findViewById(android.R.id.content);
        rootLayout = findViewIn(rootView, R.id.layout_root);
        recyclerView = (RecyclerView) findViewIn(rootView, R.id.recyclerView);
        descriptionView = (TextView) findView(R.id.txt_description);
    }


    /**
     * The cast requires the host to be a TTCheckOutActivity; every other method depends on this
     * field.
     */
    @Override
    protected void loadArguments(Bundle args) {
        activity = (TTCheckOutActivity) getActivity();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cart_delivery_detail_sf;
    }


    @Override
    protected void initData() {
    }


    /**
     * Setup order: the toolbar provides the buttons, the form data feeds the adapter, and
     * listeners need both. The final refreshAdapter pushes rows that the cascade changed while the
     * adapter was still null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar(getString(R.string.action_title_cart_delivery));
        loadFormData();
        setupRecyclerView();
        bindListeners();
        refreshAdapter();
    }


    @Override
    protected void onResumeHook() {
    }


    @Override
    protected void onStopHook() {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(layoutObserver != null) layoutObserver.removeOnGlobalLayoutListener(layoutListener);
    }


    public static CartDeliverySfAddressFragment newInstance() {
        return new CartDeliverySfAddressFragment();
    }


    @Override
    protected String getScreenName() {
        return "CartDeliverySfAddressFragment";
    }


    /**
     * 选择了city
     * @param city 选中的城市
     */
    private void onCityChanged(String city){
        formItems.get(4).label = city;
        formItems.get(4).value = city;
        districtGroups = getDistrictGroups(city);
        districtNames = new String[districtGroups.size()];
        for (int i = 0; i < districtGroups.size(); i++) {
            districtNames[i] = String.valueOf(districtGroups.get(i).keySet().toArray()[0]);
        }
        refreshItem(4);

        //默认选中第一个地区
        onDistrictChanged(districtNames[0]);
    }


    /**
     * 选择了district
     * @param district 选中的地区
     */
    private void onDistrictChanged(String district){
        formItems.get(5).label = district;
        formItems.get(5).value = district;
        areas = getAreaList(district);
        areaNames = new String[areas.size()];
        for (int i = 0; i < areas.size(); i++) {
            areaNames[i] = areas.get(i).name;
        }
        refreshItem(5);

        //默认选中第一个站点
        onAreaChanged(areaNames[0]);
    }


    /**
     * 选择了area, 更新地址和说明文字
     * @param area 选中的站点
     */
    private void onAreaChanged(String area){
        formItems.get(6).label = area;
        formItems.get(6).value = area;
        TTCheckOutActivity.Site site = findArea(area);

        address.cvsTypeTitle = site.value;
        address.city = site.city;
        address.area = site.area;
        address.cvsCode = site.code;
        address.address = site.address;
        address.type = site.type;

        String description = activity.getString(R.string.sf_description_format,
                area,
                getString(R.string.cvs_description_service_url),
                getString(R.string.sf_description_address) + site.address,
                getString(R.string.sf_description_time) + site.description);
        // The clickable span covers the first occurrence of the service-link text in the formatted
        // string. For example, if that text starts at offset 40 and is 6 characters long, the span
        // covers 40 to 46. The format must contain the text, or the start is -1.
        int linkPositionStart = description.indexOf(getString(R.string.cvs_description_service_url));
        int linkPositionEnd = linkPositionStart + getString(R.string.cvs_description_service_url).length();
        SpannableStringBuilder sBuilder = new SpannableStringBuilder();
        sBuilder.append(description);
        //链接文字的点击监听
        sBuilder.setSpan(new ServiceLinkSpan(activity, R.color.colorTinTint1, null), linkPositionStart, linkPositionEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        descriptionView.setText(sBuilder);
        // LinkMovementMethod is what routes taps in the TextView to the ServiceLinkSpan.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        refreshItem(6);
    }


    /**
     * 0 收件人标题
     * 1 收件人
     * 2 手机号码
     * 3 自提点标题
     * 4 城市
     * 5 地区
     * 6 站点
     * 集中显示4,5,6的Picker
     */
    private void showPicker(final int position){
        // A single-element array lets the item listeners change the selection from inside
        // anonymous classes.
        final String[] content = {""};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TTAlertDialogStyle);
        int index = 0;

        switch (position){
            case 4:
                // The preselected index comes from the row's current label, so opening and
                // pressing Done without a tap keeps the current choice.
                index = indexOfItem(cityNames, formItems.get(4).label);
                content[0] = cityNames[index];
                builder.setSingleChoiceItems(cityNames, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which){
                        content[0] = cityNames[which];
                    }
                });
                break;
            case 5:
                index = indexOfItem(districtNames, formItems.get(5).label);
                content[0] = districtNames[index];
                builder.setSingleChoiceItems(districtNames, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which){
                        content[0] = districtNames[which];
                    }
                });
                break;
            case 6:
                index = indexOfItem(areaNames, formItems.get(6).label);
                content[0] = areaNames[index];
                builder.setSingleChoiceItems(areaNames, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which){
                        content[0] = areaNames[which];
                    }
                });
                break;
        }

        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // The choice is applied only on Done; Cancel or dismissing the dialog discards it.
                saveChoice(content, position);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        dialog.show();
    }



    //从表单收集Address的字段
    private void collectAddressFields(){
        // The id is reset to 0 before every save, and the response then supplies the new id.
        address.id = 0;
        address.name = formItems.get(1).value.trim();
        address.phone = formItems.get(2).value.trim();
    }


    //保存shipping到CheckOut对象
    private void saveCheckOut(){
        CheckOut checkOut = activity.getCheckOut();
        checkOut.shippingMethod = express.shippingMethod;
        checkOut.shippingVendor = express.shippingVendor;
        checkOut.addressType = express.addressTypeSystem;
        // The title is chosen by address.country, which only initAddress sets.
        checkOut.shippingMethodTitle = express.getTitleFor(address.country);
        activity.setCheckOut(checkOut);
    }


    public void refreshAdapter(){
        // The null checks here and in refreshItem let the cascade in loadFormData run before
        // setupRecyclerView creates the adapter.
        if(adapter != null) adapter.setItems(formItems);
    }


    public void refreshItem(int position){
        // Gives the adapter the full list along with the changed position.
        if(adapter != null) adapter.setItemsAndRefresh(formItems, position);
    }
}
