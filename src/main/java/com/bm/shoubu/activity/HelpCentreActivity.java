/*
 * Shows a help screen whose sections expand to reveal fixed help text. onCreate sets the layout,
 * stores the activity in the static mContext and calls initWidgetData, which sets the title bar,
 * fills the data through initializeData and only then attaches the adapter. The data lives in two
 * parallel lists: group holds section titles and child holds each section's entries at the same
 * index. The inner adapter reads both lists by position and inflates rows through mContext, so the
 * lists and mContext must be set before the list view asks for rows.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

public class HelpCentreActivity extends Activity {

    /**
     * Static reference to the current instance, assigned in onCreate; the adapter's LayoutInflater
     * calls use it as their context.
     */
    public static Activity mContext = null;

    private TextView tv_public_title = null;
    private ImageView iv_left_return = null;

    private ExpandableListView expandableListView = null;
    private MyAdapter adapter = null;

    /**
     * Kept in step with child by addInfo: for every index i, child.get(i) holds the entries shown
     * under group.get(i).
     */
    List<String> group;
    List<List<String>> child;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_centre);

        // Must be set before setAdapter runs, because getGroupView and getChildView inflate
        // through mContext.
        mContext = this;

        initWidgetData();
    }

    private void initWidgetData() {

        tv_public_title = (TextView) findViewById(R.id.public_tv_title);
        tv_public_title.setText("帮助中心");

        iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
        iv_left_return.setVisibility(View.VISIBLE);

        expandableListView = (ExpandableListView) findViewById(R.id.help_centre_expandableListView);
        // Passing null removes the built-in expand indicator; getGroupView draws its own open or
        // closed arrow instead.
        expandableListView.setGroupIndicator(null);

        // Runs before the adapter is created and attached, since getGroupCount and
        // getChildrenCount read group and child and would hit null lists otherwise.
        initializeData();

        adapter = new MyAdapter();
        expandableListView.setAdapter(adapter);
    }

    private void initializeData() {

        // New lists are created on each call, so calling this again replaces the sections rather
        // than appending duplicates.
        group = new ArrayList<String>();
        child = new ArrayList<List<String>>();

        // Each section passes a one-element array, so every group has exactly one child holding
        // the whole text, with "\n\n" between items and "\t" indenting paragraphs; for example,
        // the first group's count is 1.
        addInfo("一、账户管理", new String[]{
                "1.注册\n\n\t亲爱的客户，您好！在您未登陆情况下进入“个人中心”，点击头像进入“登陆界面”，点击右上角的注册按钮进入“注册界面”，根据提示注册您的账号。\n\n2.忘记密码\n\n\t亲爱的客户，您好！在您未登陆情况下进入“个人中心”，点击头像进入“登陆界面”，点击密码修改进入“重置密码”，根据提示重置您的密码。\n\n3.修改密码\n\n\t亲爱的客户，您好！您登陆成功后进入“个人中心”，点击密码修改进入“修改密码”，根据提示修改您的登陆密码。\n\n4.更改绑定手机号\n\n\t亲爱的客户，您好！您登陆成功后进入“个人中心”，点击头像进入“个人资料”，点击手机号进入“更改绑定手机号”，根据提示更改您的手机号。\n\n5.更新个人资料\n\n\t亲爱的客户，您好！您登陆成功后进入“个人中心”，点击头像进入“个人资料”，根据提示更改您的资料。\n\n6.设置头像\n\n\t亲爱的客户，您好！您登陆成功后进入“个人中心”，点击头像进入“个人资料”，点击头像根据提示设置您的头像。"
        });
        addInfo("二、车辆管理", new String[]{
                "\t亲爱的客户，您好！在您登录成功的前提下，添加个人车辆和企业车辆，必须通过实名认证和企业认证。\n\n1.实名认证\n\n\t亲爱的客户，您好！您登陆成功后进入“个人中心”，点击实名认证进入“实名认证”，根据提示提交相应的资料信息，提交成功后，再次进入“实名认证”查看审核进度。\n\n2.企业认证\n\n\t亲爱的客户，您好！您登陆成功后进入“个人中心”，点击企业认证进入“企业认证”，根据提示提交相应的资料信息，提交成功后，再次进入“企业认证”查看审核进度。\n\n3.添加车辆\n\n\t亲爱的客户，您好！您登陆成功后进入“个人中心”，点击车辆管理进入“车辆管理”，点击添加进入“编辑车辆信息”（或者进入“首页”，点击添加进入“编辑车辆信息”），根据提示填写车辆信息。注：添加个人车辆或企业车辆的数量有限制，具体数量限制后台工作人员控制。\n\n4.修改车辆\n\n\t亲爱的客户，您好！您登陆成功后进入“个人中心”，点击车辆管理进入“车辆管理”，点击一条车辆信息进入“编辑车辆信息”（或者进入“首页”，点击车牌号码进入“编辑车辆信息”），修改车辆信息。\n\n5.删除车辆\n\n\t亲爱的客户，您好！您登陆成功后进入“个人中心”，点击车辆管理进入“车辆管理”，左滑一条车辆信息显示删除提示，删除车辆信息。"
        });
        addInfo("三、审车预约", new String[]{
                "\t亲爱的客户，您好！在您登录成功的前提下，并通过了实名认证和企业认证之后，才能进行个人审车和企业审车。\n\n1.个人审车流程\n\n\t亲爱的客户，您好！您登陆成功后进入“首页”，点击个人审车进入“个人审车预约”，根据提示选择您要预约车辆、预约时间、预约站点，点击提交进入“确认预约”，点击提交订单进入“等待审核”，后台审核通过进入“支付”，完成支付后进入“支付成功”，选择导航或者查看订单列表。\n\n2.企业审车流程\n\n\t亲爱的客户，您好！企业审车流程与个人审车流程相同。不同点：企业预约车辆可以多选，而个人预约车辆只可以单选。\n\n3.预约订单\n\n\t亲爱的客户，您好！您登陆成功后进入“个人中心”，点击我的预约进入“我的预约”，选择个人或企业预约进入相应的预约订单列表。"
        });
        addInfo("四、违章查询", new String[]{
                "\t亲爱的客户，您好！在您登录成功的前提下，并通过了实名认证或企业认证之后，才能进行违章查询。\n\n1.车辆违章列表\n\n\t亲爱的客户，您好！您登陆成功后进入“首页”，点击违章查询进入“违章查询”，可以查看您的违章列表。\n\n2.车辆违章详情\n\n\t亲爱的客户，您好！您登陆成功后进入“首页”，点击违章查询进入“违章查询”，点击有违章的车辆信息进入“违章详情”，可以查看您未处理的违章详情。"
        });
        addInfo("五、车险查询", new String[]{
                "开发中..."
        });
        addInfo("六、新车挂牌", new String[]{
                "1.车管所列表\n\n\t亲爱的客户，您好！您登陆成功后进入“首页”，点击新车挂牌进入“新车挂牌”，可以查看定位城市的车管所列表信息。"
        });
        addInfo("七、免检", new String[]{
                "开发中..."
        });
    }

    /**
     * Appends the title and a copy of the entries as a pair, which is what keeps group and child
     * indexes aligned; an empty array would produce a group that expands to nothing.
     */
    private void addInfo(String groupname, String[] childname) {
        group.add(groupname);

        List<String> childitem = new ArrayList<String>();
        for (int i = 0; i < childname.length; i++) {
            childitem.add(childname[i]);
        }

        child.add(childitem);
    }

    private class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return group.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return group.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The position serves as the id; with hasStableIds returning false the list does not
            // rely on ids staying the same across data changes.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderGroup vh;
            // A recycled row already carries its ViewHolderGroup in its tag, so the findViewById
            // lookups are done only when a row is first inflated.
            if (convertView == null) {
                vh = new ViewHolderGroup();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_help_centre_group_item, null);
                vh.tv_title = (TextView) convertView.findViewById(R.id.help_centre_group_item_textView_title);
                vh.iv_arrows = (ImageView) convertView.findViewById(R.id.help_centre_group_item_imageView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolderGroup) convertView.getTag();
            }

            vh.tv_title.setText(group.get(groupPosition));
            // The arrow is set on every bind because a recycled row keeps its previous drawable; a
            // row reused from an expanded group would otherwise still show the open arrow.
            if (isExpanded) {
                //展开
                vh.iv_arrows.setBackgroundResource(R.drawable.ic_help_centre_open);
            } else {
                //合并
                vh.iv_arrows.setBackgroundResource(R.drawable.ic_help_centre_close);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return child.get(groupPosition).size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return child.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are only unique within one group, e.g. every group's single child has id
            // 0.
            return childPosition;
        }

        /**
         * Same holder reuse as getGroupView; the text is set on every bind so a recycled row never
         * shows another section's content.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolderChild vh;
            if (convertView == null) {
                vh = new ViewHolderChild();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_help_centre_child_item, null);
                vh.tv_content = (TextView) convertView.findViewById(R.id.help_centre_child_item_textView_content);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolderChild) convertView.getTag();
            }

            vh.tv_content.setText(child.get(groupPosition).get(childPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report as not selectable, so the list treats the help text as display only
            // rather than clickable rows.
            return false;
        }

        public class ViewHolderGroup {
            private TextView tv_title = null;
            private ImageView iv_arrows = null;
        }

        public class ViewHolderChild {
            private TextView tv_content = null;
        }
    }

    /**
     * Closes this screen via finish; the View argument is not used.
     */
    public void onfinishActivity(View v) {
        finish();
    }
}
