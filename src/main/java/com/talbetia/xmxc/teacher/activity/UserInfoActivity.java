/*
 * Shows the logged-in teacher's profile and lets them edit and save it. initViewData copies the
 * user entity from MyApplication into the views, and changeStatus switches every input between
 * read-only and editable according to isEdit. Pickers and the course screen write chosen values
 * into the views and the fields beanInfo, trainSchool and courseKeys. The save button runs submit,
 * which validates the views and sends them through CommonManager.setUserInfo. On success
 * httpSuccess stores the returned user data, asks the application to reload its user and returns
 * the form to read-only.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.MyApplication;
import com.sjz.framework.bean.BUserEntity;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.ChinaCard;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.sjz.framework.utils.StringUtils;
import com.sjz.framework.utils.TimeUtil;
import com.sjz.framework.view.ActionSheetDialog;
import com.sjz.framework.view.pickerview.TimePickerView;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.Course;
import com.talbetia.xmxc.teacher.bean.response.TrainSchool;
import com.talbetia.xmxc.teacher.business.CommonManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.sex)
    private Switch sex;
    @ViewInject(R.id.last_name)
    private EditText last_name;
    @ViewInject(R.id.first_name)
    private EditText first_name;
    @ViewInject(R.id.china_id)
    private EditText china_id;
    @ViewInject(R.id.pay_account)
    private EditText pay_account;
    @ViewInject(R.id.pay_bank)
    private EditText pay_bank;
    @ViewInject(R.id.pay_name)
    private EditText pay_name;
    @ViewInject(R.id.pay_bank_tag)
    private TextView pay_bank_tag;
    @ViewInject(R.id.train_school)
    private TextView train_school;
    @ViewInject(R.id.status)
    private TextView status;
    @ViewInject(R.id.validite_date)
    private TextView validite_date;
    @ViewInject(R.id.train_time)
    private TextView train_time;
    @ViewInject(R.id.teach_car_type)
    private TextView teach_car_type;
    @ViewInject(R.id.course_good)
    private TextView course_good;
    @ViewInject(R.id.main_ll)
    private View main_ll;
    @ViewInject(R.id.signing)
    private TextView signing;
    @ViewInject(R.id.teach_id)
    private EditText teach_id;
    @ViewInject(R.id.train_id)
    private EditText train_id;
    @ViewInject(R.id.pay_bank_tag_ll)
    private View pay_bank_tag_ll;

    /**
     * True while the form is editable; it also decides whether the right title button saves or
     * asks to start editing. The date pickers set it to true as well.
     */
    private boolean isEdit;

    /**
     * The logged-in user entity; the date pickers write their chosen dates straight into it, and
     * submit reads its school as a fallback.
     */
    private BUserEntity beanInfo;
    /**
     * Null until a school is picked in this screen; submit then falls back to the school already
     * stored on beanInfo.
     */
    private TrainSchool trainSchool;
    /**
     * Course ids as one string, sent as goodCourse; they start from the stored user and are
     * replaced by the course screen's result.
     */
    private String courseKeys;
    boolean isBank;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleWithLeftView("个人信息",R.drawable.top_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // isEdit is still false here, so the screen opens read-only with the button labelled for
        // editing.
        changeStatus(isEdit);
        // The views are filled before the text watchers below are attached, so loading names and
        // ID numbers does not overwrite the stored pay name or ID number.
        initViewData();
        // The ID number follows the driving licence number as it is typed
        train_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                china_id.setText(s.toString());
            }
        });
        // Keeps the pay name equal to last name followed by first name; for example, last "A" and
        // first "B" give "AB". The watcher on first_name below does the same from the other side.
        last_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pay_name.setText(s.toString() + first_name.getText().toString());
            }
        });
        first_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pay_name.setText(last_name.getText().toString() + s.toString());
            }
        });
    }

    @OnClick(R.id.course_ll)
    public void course_ll(View view){
        // The current course ids go to the course screen under "keys"; its answer comes back in
        // onActivityResult with the same request code 9010.
        Bundle bun = new Bundle();
        bun.putString("keys",courseKeys);
        CommonUtils.startActivityForResult(mContext, 9010, GoodCourseActivity.class, bun, true);
    }

    @OnClick(R.id.validate)
    public void validate(View view){
        TimePickerView pwTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // The picker opens on the stored validity date rather than today.
        pwTime.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0, beanInfo.getValiditeDate());
        pwTime.setCyclic(true);
        pwTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                String d = TimeUtil.date2Str(date,"yyyy-MM-dd");
                // new Date() includes the current time, so any chosen moment earlier than now is
                // refused and the entity and view are left unchanged.
                if(date.before(new Date())){
                    CommonUtils.showMessage("有效期必须晚于今天",mContext);
                }else{
                    beanInfo.setValiditeDate(date);
                    validite_date.setText(d);
                    isEdit = true;
                }
            }
        });
    }

    @OnClick(R.id.train_school)
    public void train_school(View view){
        final List<String> school = new ArrayList<>();
        // Only names are shown; the click handler reads getList again and indexes it by the same
        // position, so both calls must return the list in the same order.
        for(TrainSchool tr :TrainSchool.getList(mContext)){
            school.add(tr.getName());
        }
        ActionSheetDialog sheetDialog = new ActionSheetDialog(mContext);
        sheetDialog.builder().setCancelable(true).setCanceledOnTouchOutside(true);
        sheetDialog.addSheetItems(school, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // which is treated as 1-based here, so the first sheet item (which = 1) maps to
                // list index 0.
                trainSchool = TrainSchool.getList(mContext).get(which-1);
                train_school.setText(school.get(which-1));
            }
        });
        sheetDialog.show();
    }

    @OnClick(R.id.pay_bank_tag)
    public void pay_bank_tag(View view){
        // The same bank list is used by initViewData to split a stored bank string into its type
        // and the rest.
        final List<String> banks = Arrays.asList(getResources().getStringArray(R.array.back_list));
        ActionSheetDialog sheetDialog = new ActionSheetDialog(mContext);
        sheetDialog.builder().setCancelable(true).setCanceledOnTouchOutside(true);
        sheetDialog.addSheetItems(banks, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Only the tag view changes; submit joins this text in front of the typed bank
                // name.
                pay_bank_tag.setText(banks.get(which-1));
            }
        });
        sheetDialog.show();
    }

    @OnClick(R.id.teach_car_type)
    public void teach_car_type(View view){
        final List<String> carTypes = Arrays.asList(getResources().getStringArray(R.array.teach_type_tag));
        ActionSheetDialog sheetDialog = new ActionSheetDialog(mContext);
        sheetDialog.builder().setCancelable(true).setCanceledOnTouchOutside(true);
        sheetDialog.addSheetItems(carTypes, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                teach_car_type.setText(carTypes.get(which-1));
            }
        });
        sheetDialog.show();
    }

    @OnClick(R.id.train_time)
    public void train_time(View view){
        TimePickerView pwTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // The picker opens on the stored licence date.
        pwTime.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0, beanInfo.getTeachCddate());
        pwTime.setCyclic(true);
        pwTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                String d = TimeUtil.date2Str(date,"yyyy-MM-dd");
                // The licence date may not be in the future; a later date shows a message and
                // nothing is stored.
                if(date.after(new Date())){
                    CommonUtils.showMessage("驾照领取时间不能晚于今天",mContext);
                }else{
                    beanInfo.setTeachCddate(date);
                    train_time.setText(d);
                    isEdit = true;
                }
            }
        });
    }

    /**
     * The label follows the parameter, but enabling the inputs reads the field isEdit; every
     * caller passes isEdit, so both agree. The click listener is set again on each call.
     */
    private void changeStatus(boolean edit){
        setRightView(edit?"保存":"修改",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the button saves. Otherwise an already reviewed user, where isNew()
                // is false, must first confirm a warning that changes need new admin review; a new
                // user enters edit mode at once.
                if(isEdit){
                    submit();
                }else if(!beanInfo.isNew()){
                    CommonUtils.createTipDialog(mContext, "警告", "一旦修改信息,则需要管理员重新审核，审核期间无法接单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isEdit = !isEdit;
                            changeStatus(isEdit);
                        }
                    });
                }else{
                    isEdit = !isEdit;
                    changeStatus(isEdit);
                }
            }
        });

        sex.setEnabled(isEdit);
        last_name.setEnabled(isEdit);
        first_name.setEnabled(isEdit);
        train_id.setEnabled(isEdit);
        china_id.setEnabled(isEdit);
        pay_account.setEnabled(isEdit);
        pay_bank.setEnabled(isEdit);
        teach_id.setEnabled(isEdit);
        train_time.setEnabled(isEdit);
        teach_car_type.setEnabled(isEdit);
        validite_date.setEnabled(isEdit);
        findViewById(R.id.validate).setEnabled(isEdit);
        signing.setEnabled(isEdit);
        train_school.setEnabled(isEdit);
        course_good.setEnabled(isEdit);
        // The bank type row is hidden outside edit mode, so only the joined bank string shown in
        // pay_bank is visible then.
        pay_bank_tag_ll.setVisibility(isEdit?View.VISIBLE:View.GONE);
        pay_bank_tag.setEnabled(isEdit);

    }

    /**
     * Returns true as soon as the request is sent, not when the server accepts it; each failed
     * check shows one message and returns false before anything is sent.
     */
    public boolean submit(){
        String fName = first_name.getText().toString();
        String lName = last_name.getText().toString();
        String cId = china_id.getText().toString();
        String tId = train_id.getText().toString();
        String pAccount = pay_account.getText().toString();
        String pBanck = pay_bank.getText().toString();
        String pName = pay_name.getText().toString();
        String teachId = teach_id.getText().toString();
        String trainTime = train_time.getText().toString();
        String tCarType = teach_car_type.getText().toString();
        String vDate = validite_date.getText().toString();
        if(StringUtils.isEmpty(tCarType)
                ||StringUtils.isEmpty(trainTime)
                ||StringUtils.isEmpty(pName)
                ||StringUtils.isEmpty(pBanck)
                ||StringUtils.isEmpty(pAccount)){
            CommonUtils.showMessage("必输项不能为空",this);
            return false;
        }
        // Bank card numbers must be 16 to 19 characters; for example, 15 digits or 20 digits are
        // rejected.
        if(pAccount.length()<16||pAccount.length()>19){
            CommonUtils.showMessage("请录入正确的银行卡号",this);
            return false;
        }
        int teachIdLen = teachId.length();
        // && binds tighter than ||, so an empty coach ID passes, any length other than 0 or 6
        // fails, and a 6-character ID must also pass checkShaanXiDriverTeacherId. For example,
        // length 5 fails on the first part, and length 6 fails only if the check returns false.
        if(teachIdLen!=0&&teachIdLen!=6||(teachIdLen==6&&!StringUtils.checkShaanXiDriverTeacherId(teachId))){
            CommonUtils.showMessage("请录入正确的教练证号",this);
            return false;
        }
        // isBlank, unlike the isEmpty checks above, is used for the names and the courses.
        if(StringUtils.isBlank(fName)||StringUtils.isBlank(lName)){
            CommonUtils.showMessage("姓名不能为空哦",this);
            return false;
        }
        if(StringUtils.isEmpty(cId)){
            CommonUtils.showMessage("身份证号不能为空",this);
            return false;
        }else {
            ChinaCard cc = new ChinaCard();
            // The ID card and the driving licence number are each checked with ChinaCard.verify,
            // since the licence field holds an ID-style number.
            if(!cc.verify(cId)){
                CommonUtils.showMessage("身份证输入错误，校验失败,请检查！",this);
                return false;
            }
        }
        if(StringUtils.isEmpty(tId)){
            CommonUtils.showMessage("驾驶证号不能为空",this);
            return false;
        }else {
            ChinaCard cc = new ChinaCard();
            if(!cc.verify(tId)){
                CommonUtils.showMessage("驾驶证号输入错误，校验失败,请检查！",this);
                return false;
            }
        }
        String tSchool;
        if(trainSchool!=null){
            tSchool =  trainSchool.getId();
        }else{
            tSchool = beanInfo.getTrainSchool();
        }
        if(StringUtils.isBlank(courseKeys)){
            CommonUtils.showMessage("擅长科目不能为空",this);
            return false;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("validiteDate", vDate);
        params.put("firstName",fName);
        params.put("lastName",lName);
        // A checked switch is sent as "1", matching initViewData, which checks the switch for "1"
        // or a blank value.
        params.put("sex",sex.isChecked()?"1":"0");
        params.put("chinaId",cId);
        params.put("trainId",tId);
        params.put("teachCarType",tCarType);
        params.put("teachCddate",trainTime);
        params.put("payName",pName);
        // The bank type and the typed bank name are joined with no separator; for example, tag "X"
        // and bank "Y" are sent as "XY". initViewData splits this again on load.
        params.put("payBank",pay_bank_tag.getText().toString().trim()+pBanck);
        params.put("payAccount",pAccount);
        params.put("goodCourse",courseKeys);
        params.put("trainSchool",tSchool);
        params.put("teachId", teachId);
        // The progress dialog is shown before the request; the result arrives through handler, and
        // a success reaches httpSuccess.
        ProgressDialogUtil.showProgress(mContext, R.string.tip_loading, true, false);
        CommonManager.setUserInfo(params, handler);
        return true;
    }

    @Override
    public void httpSuccess(ReturnEntity ret, int requestCode) {
        CommonUtils.showMessage(R.string.tip_submit_ok,this);
        isEdit = false;
        changeStatus(isEdit);
        // The returned data is stored under "USER" before initUser is called, so the application
        // reloads the user from the saved reply.
        SharedPreferencesUtil.putString("USER",ret.getData());
        MyApplication.getApplication().initUser();
    }

    /**
     * 初始化布局数据
     */
    private void initViewData() {
        beanInfo = MyApplication.getLoginUser();
        // getFormatStr wraps the names and ID numbers, but the pay fields below are set straight
        // from the entity.
        last_name.setText(StringUtils.getFormatStr(beanInfo.getLastName()));
        first_name.setText(StringUtils.getFormatStr(beanInfo.getFirstName()));
        china_id.setText(StringUtils.getFormatStr(beanInfo.getChinaId()));
        train_id.setText(StringUtils.getFormatStr(beanInfo.getTrainId()));
        pay_account.setText(beanInfo.getPayAccount());
        pay_bank.setText(beanInfo.getPayBank());
        // A stored bank starts with its bank type, which goes back to its own row so that a save
        // does not prefix it twice.
        for (String type : getResources().getStringArray(R.array.back_list)) {
            // The loop does not stop at the first match, so if several bank types are prefixes of
            // the stored value, the last one in the array sets the tag and the rest of the string.
            if (StringUtils.getFormatStr(beanInfo.getPayBank()).startsWith(type)) {
                pay_bank_tag.setText(type);
                pay_bank.setText(beanInfo.getPayBank().substring(type.length()));
            }
        }
        // pay_name is set from the stored value, not rebuilt from the names, because the name
        // watchers are not attached yet.
        pay_name.setText(beanInfo.getPayName());
        teach_id.setText(beanInfo.getTeachId());
        teach_car_type.setText(beanInfo.getTeachCarType());
        validite_date.setText(TimeUtil.date2Str(beanInfo.getValiditeDate(),"yyyy-MM-dd"));
        String signS = beanInfo.getSigning();
        // A blank signing value counts as not signed, the same as "1"; any other value shows
        // signed.
        if(StringUtils.isBlank(signS)||"1".equals(signS)) {
            signing.setText("未签约");
        }else{
            signing.setText("已签约");
        }
        train_school.setText(TrainSchool.getTypeNameByCode(this,beanInfo.getTrainSchool()));
        course_good.setText(Course.getTypeNameByCodes(mContext, beanInfo.getGoodCourse()));
        // The stored course ids become the starting selection that course_ll passes on and that
        // submit requires.
        courseKeys = beanInfo.getGoodCourse();
        train_time.setText(TimeUtil.date2Str(beanInfo.getTeachCddate(),"yyyy-MM-dd"));
        String sexS = beanInfo.getSex();
        // Only a blank value or "1" checks the switch; any other value leaves it in its layout
        // state.
        if(StringUtils.isBlank(sexS)||"1".equals(sexS)){
            sex.setChecked(true);
        }
        status.setText(beanInfo.getStatusDesc());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and any request code other than 9010 are ignored, so a dismissed
        // course screen keeps the old courses.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9010:
                    // The course screen returns its selection as a serializable list under
                    // "course"; both the shown names and the ids sent on save are taken from it.
                    ArrayList<Course> hasSelect = (ArrayList<Course>) data.getSerializableExtra("course");
                    course_good.setText(Course.getCourseName(hasSelect));
                    courseKeys = Course.getCourseId(hasSelect);
                    break;
            }
        }
    }

}
