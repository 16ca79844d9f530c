/*
 * Shows and edits one training car. With a BCarEntity passed under the "info" extra, it shows that
 * car read-only; without one, it opens in edit mode as a new car. The right title button switches
 * between modify and save, and save validates the form and sends it through TrainerManager with
 * code 9022. A car whose status is "2" gets a delete button instead, which sends code 9021. Both
 * codes, once they succeed, post a CarEvent and finish. Picture slots live in imgs, and the
 * gallery, camera and insurance screens report back through onActivityResult into the tapped slot
 * and the selection list.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.BitmapUtil;
import com.sjz.framework.utils.CameraUtils;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.StringUtils;
import com.sjz.framework.utils.VINUtil;
import com.sjz.framework.view.ActionSheetDialog;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.CarImgAdapter;
import com.talbetia.xmxc.teacher.bean.BCarEntity;
import com.talbetia.xmxc.teacher.bean.ImageInfo;
import com.talbetia.xmxc.teacher.bean.response.CarType;
import com.talbetia.xmxc.teacher.bean.response.InsuranceType;
import com.talbetia.xmxc.teacher.business.TrainerManager;
import com.talbetia.xmxc.teacher.event.CarEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@ContentView(R.layout.activity_car_detail)
public class CarDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Sheet items for a picture slot; onItemClick treats item 1 as the gallery and item 2 as the
     * camera.
     */
    private List<String> tips;

    /**
     * Backs the picture grid. Each entry is NETWORK (an existing URL), LOCAL (a newly picked file
     * path) or NONE (an empty slot).
     */
    List<ImageInfo> imgs = new ArrayList<ImageInfo>();
    private CarImgAdapter adapter;

    private BCarEntity bean;
    /**
     * True while the form can be edited. Taps on the type, colour, insurance and picture fields do
     * nothing while it is false.
     */
    private boolean isEdit;

    /**
     * Stays null until the user picks a type; submit then falls back to the car's stored type
     * code.
     */
    private CarType carType;

    /**
     * The slot tapped last. It must survive the trip to the picker activity, because
     * onActivityResult writes the result into it.
     */
    private ImageInfo info;
    /**
     * Current insurance selection. It is sent to CarSafeActivity and replaced by the list that
     * screen returns.
     */
    private List<InsuranceType> insuranceTypeList = new ArrayList<InsuranceType>();

    @ViewInject(R.id.frame_id)
    private EditText frame_id;

    @ViewInject(R.id.car_card)
    private EditText car_card;

    @ViewInject(R.id.car_safe)
    private TextView car_safe;

    @ViewInject(R.id.car_type)
    private TextView car_type;

    @ViewInject(R.id.car_color)
    private TextView car_color;

    @ViewInject(R.id.status)
    private TextView status;

    @ViewInject(R.id.main_ll)
    private View main_ll;

    @ViewInject(R.id.gridView)
    private GridView gridView;

    private static final int REQUEST_SAFE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 设置标题，左侧返回
        setTitleWithLeftView("车辆信息", R.drawable.top_back_selector,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { finish(); }
                });

        tips = Arrays.asList(mContext.getResources().getStringArray(R.array.img_select_list));

        initViewData();

        // A status "2" car gets only a delete button, so isEdit stays false and the fields stay
        // read-only.
        if (bean != null && "2".equals(bean.getStatus())) {
            setRightView("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) { deleteSubmit(); }
            });
        } else {
            changeStatus();
        }
    }

    @OnClick(R.id.car_safe)
    public void car_safe(View view) {

        if (isEdit) {
            Bundle bun = new Bundle();
            // Passes the current selection; the reply arrives in onActivityResult under
            // REQUEST_SAFE.
            bun.putSerializable("info", (Serializable) insuranceTypeList);
            CommonUtils.startActivityForResult(mContext, REQUEST_SAFE,
                    CarSafeActivity.class, bun, true);
        }
    }

    @OnClick(R.id.car_type)
    public void car_type(View view) {

        if (isEdit) {
            ActionSheetDialog sheetDialog = ActionSheetDialog.getDefaultDialog(mContext);

            sheetDialog.addSheetItems(CarType.getListStr(this), new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {

                    // which is 1-based, so the first sheet item maps to index 0 of the parallel
                    // CarType and name lists.
                    carType = CarType.getList(mContext).get(which - 1);
                    car_type.setText(CarType.getListStr(mContext).get(which - 1));
                }
            });

            sheetDialog.show();
        }
    }

    @OnClick(R.id.car_color)
    public void car_color(View view) {

        if (isEdit) {
            final List<String> colors = Arrays.asList(getResources().getStringArray(R.array.car_color));

            ActionSheetDialog sheetDialog = ActionSheetDialog.getDefaultDialog(mContext);
            sheetDialog.addSheetItems(colors, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {car_color.setText(colors.get(which - 1));
                }
            });
            sheetDialog.show();
        }
    }

    /**
     * Re-installs the right button with a label taken from isEdit. In view mode a tap enables the
     * fields, sets isEdit and calls this method again, which relabels the button "保存". In edit
     * mode a tap runs submit. For example, an existing car shows "修改"; one tap turns it into "保存",
     * and a second tap submits.
     */
    private void changeStatus() {

        setRightView(isEdit ? "保存" : "修改", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isEdit) {
                    submit();
                } else {
                    isEdit = !isEdit;
                    car_card.setEnabled(isEdit);
                    frame_id.setEnabled(isEdit);
                    car_color.setEnabled(isEdit);
                    changeStatus();
                }
            }
        });
    }

    /** 删除确认 */
    public void deleteSubmit() {

        CommonUtils.createTipDialog(mContext, "删除提示", "确认删除吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除辅导车辆
                TrainerManager.del_car_info(bean.getId(), 9021, handler);
            }
        });
    }

    /**
     * 提交车辆信息
     *
     * @return 校验通过并已提交时为 true
     */
    public boolean submit() {

        String tCard = car_card.getText().toString().trim();
        String tFrame = frame_id.getText().toString().trim();
        String cType = car_type.getText().toString().trim();
        String cColor = car_color.getText().toString().trim();
        String tSafe = car_safe.getText().toString().trim();

        // Checks run in order: any blank required field, then a plate that is not exactly 7
        // characters (so "AB1234" fails), then a non-empty frame number that VINUtil rejects. The
        // frame number is the only optional field.
        if (StringUtils.isBlank(tCard) || StringUtils.isBlank(cType)
                || StringUtils.isBlank(cColor) || StringUtils.isBlank(tSafe)) {
            CommonUtils.showMessage("必输项不能为空", this);
            return false;
        } else if (tCard.length() != 7) {
            CommonUtils.showMessage("请录入正确的车牌号", this);
            return false;
        } else if (StringUtils.isNotEmpty(tFrame) && !VINUtil.isLegal(tFrame)) {
            CommonUtils.showMessage("请录入正确的车架号", this);
            return false;
        } else {

            // The base handler dismisses this dialog when the reply arrives.
            ProgressDialogUtil.showProgress(mContext, R.string.tip_submit);

            Map<String, Object> params = new HashMap<String, Object>();

            params.put("frameId", tFrame.toUpperCase(Locale.getDefault()));
            params.put("carColor", cColor);
            params.put("safeIds", InsuranceType.getCodesFromList(insuranceTypeList));

            params.put("carCard", tCard);
            params.put("carType", carType == null ? bean.getCarType() : carType.getCode());

            // The id is sent only for an existing car, so a request without one describes a new
            // car.
            if (bean != null && StringUtils.isNotBlank(bean.getId())) {
                params.put("id", bean.getId());
            }

            boolean imgEdit = false;

            int len = imgs.size();

            // Only LOCAL slots are sent, each under its grid position; with one slot holding a new
            // photo, the key is "img_0". NETWORK slots are not re-sent.
            for (int i = 0; i < len; i++) {

                ImageInfo image = imgs.get(i);

                if (image.getType() == ImageInfo.ImageType.LOCAL) {
                    imgEdit = true;

                    BitmapUtil.GetUpLoadImage(image.getUrl(), 800);
                    File file = new File(image.getUrl());

                    params.put("img_" + i, file);
                }
            }

            // Any new local picture selects the upload variant of the call; otherwise the plain
            // call is used. Both use request code 9022.
            if (imgEdit) {
                TrainerManager.set_car_info_with_picture(params, 9022, handler);
            } else {
                TrainerManager.set_car_info(params, 9022, handler);
            }

            // true only means the request was sent; the outcome arrives later in httpSuccess or
            // httpFailed.
            return true;
        }
    }

    @Override
    public void httpSuccess(ReturnEntity ret, int requestCode) {

        // Both codes end the same way: subscribers to CarEvent are notified, a success message is
        // shown and the screen closes.
        switch (requestCode) {

        case 9021:
            EventBus.getDefault().post(new CarEvent());
            CommonUtils.showMessage(R.string.tip_submit_ok, this);
            finish();
            break;
        case 9022:
            EventBus.getDefault().post(new CarEvent());
            CommonUtils.showMessage(R.string.tip_submit_ok, this);
            finish();
            break;

        default:
            break;
        }
    }

    private void initViewData() {

        bean = (BCarEntity) getIntent().getSerializableExtra("info");

        if (bean != null) {

            car_card.setText(StringUtils.getFormatStr(bean.getCarCard()));

            frame_id.setText(StringUtils.getFormatStr(bean.getFrameId()));

            car_type.setText(CarType.getTypeNameByCode(mContext, bean.getCarType()));
            car_color.setText(StringUtils.getFormatStr(bean.getCarColor()));

            status.setText(bean.getStatusStr());

            // A null result shows the "未设置" label and leaves insuranceTypeList empty.
            List<InsuranceType> temp = InsuranceType.getListByCode(mContext, bean.getSafeIds());

            if (temp != null) {
                insuranceTypeList.addAll(temp);
                car_safe.setText(InsuranceType.getNamesFromList(temp));
            } else {
                car_safe.setText("未设置");
            }

            // carImg is a comma-separated URL list; for example, "a.jpg,b.jpg" becomes two NETWORK
            // entries.
            if (StringUtils.isNotBlank(bean.getCarImg())) {
                List<String> urls = Arrays.asList(bean.getCarImg().split(","));

                for (String url : urls) {
                    ImageInfo image = new ImageInfo();

                    image.setUrl(url);
                    image.setType(ImageInfo.ImageType.NETWORK);

                    imgs.add(image);
                }
            }

        } else {

            // A new car starts in edit mode with the plate and frame fields enabled, and
            // changeStatus labels the button "保存".
            isEdit = true;
            car_card.setEnabled(isEdit);
            frame_id.setEnabled(isEdit);

            status.setText("新建");

            changeStatus();
        }

        // 凑够1个，添加图片
        while (imgs.size() < 1) {

            ImageInfo image = new ImageInfo();

            image.setType(ImageInfo.ImageType.NONE);

            imgs.add(image);
        }

        // The adapter shares the imgs list, so changing an ImageInfo and calling
        // notifyDataSetChanged refreshes the grid.
        adapter = new CarImgAdapter(mContext, imgs);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        info = imgs.get(position);

        ArrayList<String> items = new ArrayList<String>();
        items.addAll(tips);

        if (isEdit) {

            // The delete option is appended only for a filled slot, after the entries from tips,
            // so with two tips entries it becomes item 3.
            if (info.getType() != ImageInfo.ImageType.NONE) {
                items.add("删除该图片");
            }

            ActionSheetDialog sheetDialog = ActionSheetDialog.getDefaultDialog(mContext);

            sheetDialog.addSheetItems(items, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {

                    switch (which) {
                    case 1:
                        CameraUtils.toPicture(CarDetailActivity.this);
                        break;
                    case 2:
                        CameraUtils.toCamere(CarDetailActivity.this);
                        break;

                    case 3:

                        // Deleting empties the slot rather than removing it, so the grid keeps the
                        // same number of cells.
                        info.setType(ImageInfo.ImageType.NONE);
                        info.setUrl(null);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            });

            sheetDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results skip every case but still reach super.
        if (resultCode == RESULT_OK) {

            List<InsuranceType> temp;

            String path = null;

            switch (requestCode) {
            case 0: // 照相

                // The camera result carries no path; CameraUtils holds the capture file path in a
                // static field.
                path = CameraUtils.capturePath;
                if (StringUtils.isNotBlank(path)) {
                    info.setType(ImageInfo.ImageType.LOCAL);
                    info.setUrl(path);
                    adapter.notifyDataSetChanged();
                }
                break;

            case 200: // 选择图片

                // The gallery returns a content URI, which CameraUtils resolves to a file path.
                path = CameraUtils.getPath(mContext, data.getData());
                if (StringUtils.isNotBlank(path)) {
                    info.setType(ImageInfo.ImageType.LOCAL);
                    info.setUrl(path);
                    adapter.notifyDataSetChanged();
                }
                break;

            case REQUEST_SAFE:

                // A null list leaves the previous selection unchanged.
                temp = (List<InsuranceType>) data.getSerializableExtra("info");
                if (temp != null) {
                    insuranceTypeList.clear();
                    insuranceTypeList.addAll(temp);

                    car_safe.setText(InsuranceType.getNamesFromList(insuranceTypeList));
                }

                break;
            }
        }

        // Passes the result on to BaseActivity, which forwards it to the share SDK.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
