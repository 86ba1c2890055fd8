/*
 * Builds a consent dialog with a title, a center content area and a bottom panel of confirm and
 * cancel controls, all assembled in onCreate. Three boolean flags from the application's manifest
 * meta-data decide whether onCreate shows a clickable policy link with an agreement checkbox, a
 * pair of agreement links, and an extra third-party link. When the checkbox flag is on, confirm
 * refuses to close until the box is ticked. Both buttons dismiss the dialog and then forward the
 * click to the registered BaseDialogClickListener. addContentView runs last in onCreate as the
 * hook for the center content, and onContentChanged resets the window width whenever the content
 * view is set.
 */
package com.privera.android.horque.protocol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privera.android.horque.R;

/**
 * 描述：此类为通用Dialog，在Dialog基础上，方便扩展。AlertDialog的内容部分，自身无法修改，也不方便进行扩展按钮
 */
public class ProtocolBaseDialog extends Dialog {
    /**
     * Identifies the confirm and cancel buttons of the bottom panel.
     */
    public enum ButtonType {
        CONFIRM,
        CANCEL
    }

    /**
     * Receives button clicks after the dialog has already been dismissed, so implementations see
     * it closed.
     */
    public interface BaseDialogClickListener { // click interface
        void performConfirm(View v);

        void performCancel(View v);
    }

    private static final String TAG = "ProtocolBaseDialog";
    /**
     * Margins in dp for the center layout, converted to pixels with UiHelper.dp2px in onCreate and
     * applied in the order left, top, right, bottom.
     */
    private static final int centerLaoutLeftMarging = 20;
    private static final int centerLaoutRightMarging = 20;
    private static final int centerLaoutTopMarging = 2;
    private static final int centerLaoutBottomMarging = 1;

    /**
     * Used for inflation, dp conversion, meta-data lookups, toasts and the policy popup's builder.
     */
    protected Context mContext;
    /**
     * Assigned in onCreate; it stays null until then, which is why addCenterView checks it.
     */
    protected LinearLayout contentLayout;
    protected Button confirmButton;
    protected Button cancelButton;
    /**
     * TextView that holds the clickable policy link span.
     */
    protected TextView readruleinfobtn;
    protected CheckBox readruleinfocheckbox;// 同意隐私与政策协议
    /**
     * May stay null; the buttons still dismiss the dialog without it.
     */
    protected BaseDialogClickListener onclickListener;
    // Title
    private TextView titleTv;
    /**
     * Title applied once views exist in onCreate; setTitle before that point does not change it.
     */
    private String tileContent;
    private LayoutInflater inflater;

    /**
     * Text that the default addContentView places in the center area.
     */
    protected String content;
    /**
     * Notified only from the overridden cancel(); the buttons call dismiss(), which does not reach
     * it.
     */
    private ICloseDlgListener iCloseDlgListener = null;
    /**
     * Negative means the content text keeps its default alpha; only values of zero or more are
     * applied.
     */
    private float contentAlpha = -1.f;

    /**
     * Views are not built here, so title and content are only stored and applied later in
     * onCreate.
     */
    public ProtocolBaseDialog(Context context, String tileContent, String content) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.tileContent = tileContent;
        this.content = content;
    }

    @Override
    public void cancel() {
        // super.cancel() runs first, so the dialog is already cancelling when the close listener
        // runs; back-key and outside-touch cancels arrive through this method.
        super.cancel();

        if (iCloseDlgListener != null) {
            iCloseDlgListener.onCloseDlg();
        }
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so the initial false matters only when
     * the lookup throws, for example when the application has no meta-data bundle.
     */
    private boolean GetOtherRulesLinkEnable(Context context) {
        boolean bEnable = false;
        try {
            String packName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(packName, PackageManager.GET_META_DATA);

            bEnable = appInfo.metaData.getBoolean("OTHERRULESLINKENABLE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bEnable;
    }

    private boolean GetRulesLinkEnable(Context context) {
        // This true survives only if the lookup throws; a meta-data bundle that lacks the key
        // still yields false.
        boolean bEnable = true;
        try {
            String packName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(packName, PackageManager.GET_META_DATA);

            bEnable = appInfo.metaData.getBoolean("RULESLINKENABLE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bEnable;
    }

    /**
     * Consulted in onCreate and again on every confirm click, so both places follow the same
     * manifest value.
     */
    private boolean GetRulesCheckBoxEnable(Context context) {
        boolean bEnable = true;
        try {
            String packName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(packName, PackageManager.GET_META_DATA);

            bEnable = appInfo.metaData.getBoolean("RULESCHECKBOXENABLE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bEnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView; the fullscreen flag hides the status bar
        // while the dialog shows.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow()
            .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Kept in a field because addContentView inflates with it later.
        inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the root's layout params come from setContentView rather
        // than the XML.
        LinearLayout baseDialogView = (LinearLayout) inflater
            .inflate(R.layout.main_dialog_protocol, null);
        this.setContentView(baseDialogView);

        // Title
        titleTv = findViewById(R.id.main_uniform_dialog_title);
        // The constructor's title is applied here because the TextView exists only after
        // setContentView.
        titleTv.setText(tileContent);

        contentLayout = findViewById(R.id.main_center_layout);
        if (contentLayout == null) {
            // Returning early skips the bottom panel, both click handlers and addContentView.
            return;
        }

        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight below is
        // honored; the center gets 50 parts of any weighted space to the bottom panel's 1.
        TableLayout.LayoutParams centerLayoutParams = new TableLayout.LayoutParams(
            TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.FILL_PARENT);

        centerLayoutParams.weight = 50;
        centerLayoutParams.setMargins(
            (int) (UiHelper.dp2px(mContext, centerLaoutLeftMarging)),
            (int) (UiHelper.dp2px(mContext, centerLaoutTopMarging)),
            (int) (UiHelper.dp2px(mContext, centerLaoutRightMarging)),
            (int) (UiHelper.dp2px(mContext, centerLaoutBottomMarging)));

        contentLayout.setLayoutParams(centerLayoutParams);

        // The bottom panel is a separate layout appended after the existing children, so it sits
        // last in the dialog's root.
        View bootomView = inflater.inflate(R.layout.main_protocol_base_dialog_bottom, null);

        // Fixed 100 dp height at full width, with 15, 1, 15 and 12 dp margins on left, top, right
        // and bottom.
        TableLayout.LayoutParams bottomLayoutParams = new TableLayout.LayoutParams(
            TableLayout.LayoutParams.FILL_PARENT,
            (int) UiHelper.dp2px(mContext, 100));

        bottomLayoutParams.weight = 1;
        bottomLayoutParams.setMargins((int) UiHelper.dp2px(mContext, 15),
            (int) UiHelper.dp2px(mContext, 1),
            (int) UiHelper.dp2px(mContext, 15),
            (int) UiHelper.dp2px(mContext, 12));

        bootomView.setLayoutParams(bottomLayoutParams);

        baseDialogView.addView(bootomView);

        // Looked up on the root because the bottom panel was just added to it.
        confirmButton = baseDialogView.findViewById(R.id.main_base_okBtn);
        cancelButton = baseDialogView.findViewById(R.id.main_base_cancelBtn);
        readruleinfobtn = baseDialogView.findViewById(R.id.readruleinfobtn);
        readruleinfocheckbox = baseDialogView.findViewById(R.id.readruleinfocheckbox);

        // One flag governs both the link and the checkbox; when it is off both are hidden and
        // confirm is not gated.
        if (GetRulesCheckBoxEnable(mContext)) {
            // A ClickableSpan receives taps only with LinkMovementMethod set; the transparent
            // highlight stops the tapped text from showing a selection color.
            readruleinfobtn.setMovementMethod(LinkMovementMethod.getInstance());
            readruleinfobtn.setHighlightColor(Color.TRANSPARENT);

            String ruleLinkText = "阅读《狙神荣耀手游隐私政策》";
            SpannableString spanString = new SpannableString(ruleLinkText);

            // Both spans start at index 2, so the first two characters stay plain and the rest
            // through the end is underlined and clickable.
            spanString.setSpan(new UnderlineSpan(), 2, ruleLinkText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A new AlertDialog is built on each tap, so repeated taps open separate
                    // popups.
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                    ab.setTitle("《狙神荣耀手游隐私政策》");
                    // Html.fromHtml renders this markup, so line breaks must be written as br tags
                    // and the colored passages rely on font color tags.
                    String policyHtml = "尊敬的用户：<br> "
                        + "《狙神荣耀》是由示例科技有限公司(以下简称\"示例游戏\")为您提供的一款FPS射击类手机游戏产品。示例游戏公司十分尊重您的个人信息和数据，并会尽全力保护您的个人信息和数据的安全可靠。本政策仅适用于《狙神荣耀》应用收集和存储的用户信息和数据。<br>"
                        + "请在使用《狙神荣耀》应用前，务必仔细阅读并了解和同意《狙神荣耀手游隐私政策》。该政策规定了您在使用 《狙神荣耀》时我们将如何收集、使用、披露、处理和保护您提供给我们的信息。如果我们需要您提供某些信息用于在使用该产品时验证您的身份、以及向我们的第三方服务供应商连接服务时，我们会严格遵守该隐私政策来使用这些信息。如果您已经开始使用 《狙神荣耀》游戏，就表示您已经阅读、许可并接受该隐私政策中所描述的所有条款，以及我们今后随时做出的任何变更。<br>"
                        + "另外，您需要承诺在您开始使用本产品时已经是成年人、如果您是未成年人，需要您的监护人同意您使用本产品并同意相关的服务条款和隐私政策。<br>"
                        + "示例游戏尊重并保护所有使用服务用户的个人隐私权。<br>"
                        + "我们收集和使用您的相关信息是在遵守国家法律法规规定的前提下，出于向您提供产品和服务并不断提升产品和服务质量的目的。我们希望通过本《隐私政策》向您说明，在使用我们的产品和服务时，我们如何收集、使用、储存、分享这些信息，以及我们为您提供的访问、更新、控制和保护这些信息的方式。<br>"
                        + "其中重点如下：<br>"
                        + "1、为向您提供游戏服务，我们将依据本隐私政策<font color=\"#00BFFF\">收集、使用、存储必要的信息</font>。<br>"
                        + "2、基于您的明示授权，<font color=\"#00BFFF\">我们会申请开启您的麦克风、相机设备权限</font>，您有权拒绝或取消授权。<br>"
                        + "3、您可以<font color=\"#00BFFF\">访问、更正、删除您的个人信息</font>，还可以撤回授权同意、注销账号、投诉举报以及调整其他隐私设置。<br>"
                        + "4、我们已采取符合业界标准的安全防护措施（例如加密、去标识化等）保护您的个人信息。<br>"
                        + "5、如您是未成年人，请您和您的监护人仔细阅读本隐私政策，并在征得您的监护人授权同意的前提下使用我们的服务或向我们提供个人信息。<br>"
                        + "您可以通过阅读完整版《隐私政策》，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。<br><br>"
                        + "1 适用范围<br>"
                        + "1.1 在您注册示例游戏帐号时，您根据示例游戏要求提供的个人注册信息；<br>"
                        + "1.2 在您使用示例游戏网络服务，或访问示例游戏平台网页时，示例游戏自动接收并记录的您的浏览器和计算机上的信息，包括但不限于您的<font color=\"#00BFFF\">IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录</font>等数据；<br>"
                        + "1.3 您了解并同意，以下信息不适用本隐私权政策：<br>"
                        + "1.3.1 您在使用示例游戏平台提供的搜索服务时输入的关键字信息；<br>"
                        + "1.3.2 示例游戏收集到的您在示例游戏发布的有关信息数据，包括但不限于参与活动、评价详情；<br>"
                        + "1.3.3 违反法律规定或违反示例游戏规则行为及示例游戏已对您采取的措施。<br>"
                        + "1.4 为了向您正常提供产品和服务，根据你所获取产品和服务的平台方的要求不同，我们会收集、储存和使用下列与您有关的信息或需要获得访问您信息的权限。如果您不同意被收集或访问相关必要信息，将无法使用我们的产品和服务，或者无法达到相关服务拟达到的效果。以上所述第三方平台指的是您下载获得游戏产品的平台。您授权我们或第三方平台收集或访问您的以下个人信息：<br>"
                        + "1.5 为了给您提供正常的游戏功能和优质的游戏体验或售后服务，当您注册或使用我们的服务时，我们将会收集您在注册账户或使用我们的产品和服务时，向我们提供的<font color=\"#00BFFF\">电话号码、电子邮件</font>、账号ID；<br>"
                        + "1.6 根据国家相关部门要求，您在使用产品或服务前需要通过实名认证，实名认证时需要您<font color=\"#00BFFF\">输入姓名、身份证件类型、身份证件号码</font>。我们并不会收集和存储您的上述信息，上述信息是为了履行法定义务，核验用户真实身份、识别用户年龄以及保障系统和服务安全。如您不提供这类信息，您将无法使用我们的产品和服务；<br>"
                        + "1.7 为了评估游戏与您的设备之间的兼容性，以便提供顺畅的游戏服务，我们会收集您在注册账户或使用我们的产品和服务时所使用的<font color=\"#00BFFF\">设备信息和网络信息，包括设备标识符(AndroidID)、MAC、机型、品牌、应用的包名、应用的版本号、设备分辨率及像素密度、网络连接状态、接入网络的方式和类型、IP地址</font>；<br>"
                        + "1.8 当为了为您创建唯一的游戏帐号，保障您的游戏数据能够被准确记录、保存和恢复，以及便于提供售后服务，当您进入游戏时，我们将使用您的<font color=\"#00BFFF\">设备标识符(AndroidID)、IMEI、MAC信息</font>；<br>"
                        + "1.9 为了预防恶意程序及安全运营所必须，我们会收集您的设备安装的<font color=\"#00BFFF\">应用信息</font>或<font color=\"#00BFFF\">总体安装使用情况、性能数据、应用来源信息</font>；<br>"
                        + "1.10 为了改善我们的游戏产品及服务，我们会收集您通过我们的产品和服务向其他方提供的<font color=\"#00BFFF\">共享信息</font>，以及您使用我们的服务时所<font color=\"#00BFFF\">储存的信息</font>；<br>"
                        + "1.11 为了游戏数据分析及游戏安全分析，并为您提升游戏的体验，我们会收集其他方使用我们的产品和服务时经你同意而所提供的有关您的<font color=\"#00BFFF\">共享信息</font>；<br>"
                        + "1.12 为了确保游戏的正常运行及便于您在客户端查看游戏历史记录，我们需要获得<font color=\"#00BFFF\">储存游戏数据</font>的权限，用以记录您使用游戏的进度，同时用于客服投诉处理及其他游戏安全分析；<br>"
                        + "1.13 为了向您提供有效的售后服务，我们需要获得读取您<font color=\"#00BFFF\">移动设备信息</font>的权限，设备信息为用户<font color=\"#00BFFF\">移动设备的标识(AndroidID)</font>，用以记录和区分用户充值的唯一根据；<br>"
                        + "1.14 基于支付安全的需要，您通过具有定位功能的移动设备使用我们的服务时，我们将通过GPS或WiFi等方式收集的您的<font color=\"#00BFFF\">地理位置信息</font>，这与您的支付行为关联，用以处理异常支付等问题；需要特别提示的是，您可以通过关闭定位功能，停止对您的地理位置信息的共享，但会因此影响处理异常支付问题的效率；<br>"
                        + "1.15 基于游戏类型不同，为实现游戏功能，我们会在您操作游戏时，经过您的同意开启您的移动设备的<font color=\"#00BFFF\">麦克风</font>，用于您与游戏角色进行互动，但该声音信息不会进行收集和储存；<br>"
                        + "1.16 基于游戏类型不同，为实现游戏功能，我们会在您操作游戏时，经过您的同意开启您的移动设备的<font color=\"#00BFFF\">相机</font>，以便您使用游戏的摄像功能，但该图像信息不会进行收集和储存；<br>"
                        + "<br>"
                        + "2 我们如何收集您的信息<br>"
                        + "我们根据合法、正当、必要的原则，仅收集实现产品功能所必要的信息。<br>"

                        + "<font color=\"#00BFFF\"><br>2.1 您在使用我们服务时主动提供的信息:<br>"
                        + "2.1.1 您在注册帐户时填写的信息。例如，您在注册示例游戏帐户时所填写的昵称、手机号码。<br>"
                        + "2.1.2 您在使用服务时上传的信息。例如，您在使用示例游戏帐户时上传的头像、分享的照片。<br>"
                        + "2.1.3 您通过我们的客服或参加我们举办的活动时所提交的信息。例如，您参与我们线上活动时填写的调查问卷中可能包含您的姓名、电话、家庭地址等信息。<br>"
                        + "2.2 我们在您使用服务时获取的信息<br>"
                        + "2.2.1 日志信息。当您使用我们的服务时，我们可能会自动收集相关信息并存储为服务日志信息。<br>"
                        + "(1) 设备信息。例如，设备型号、操作系统版本、唯一设备标识符、电池、信号强度等信息。<br>"
                        + "(2) 软件信息。例如，软件的版本号、浏览器类型。为确保操作环境的安全或提供服务所需，我们会收集有关您使用的移动应用和其他软件的信息。<br>"
                        + "(3) IP地址。<br>"
                        + "(4) 服务日志信息。例如，您在使用我们服务时搜索、查看的信息、服务故障信息、引荐网址等信息。<br>"
                        + "(5) 通讯日志信息。例如，您在使用我们服务时曾经通讯的账户、通讯时间和时长。<br>"
                        + "2.2.2 位置信息。当您使用与位置有关的服务时，我们可能会记录您设备所在的位置信息，以便为您提供相关服务。<br>"
                        + "(1) 在您使用服务时，我们可能会通过IP地址、GPS、WiFi或基站等途径获取您的地理位置信息；<br>"
                        + "(2) 您或其他用户在使用服务时提供的信息中可能包含您所在地理位置信息，例如您提供的帐号信息中可能包含的您所在地区信息，您或其他人共享的照片包含的地理标记信息。<br>"
                        + "2.3 其他用户分享的信息中含有您的信息。例如，其他用户发布的照片或分享的视频中可能包含您的信息。<br>"
                        + "2.4 您授权我们出于以下用途使用您的个人信息：<br>"
                        + "2.5 向您提供产品和服务；<br>"
                        + "2.6 在我们提供产品和服务时，用于身份验证、客户服务、安全防范、诈骗监测、存档和备份用途，确保我们向您提供的产品和服务的安全性；<br>"
                        + "2.7 帮助我们设计新产品和服务，改善我们现有产品和服务；<br>"
                        + "2.8 显示广告：当您使用我们的应用程序或网站时，我们会显示相关的广告，为此，我们须使用某些您的设备数据，即您的广告ID；<br>"
                        + "2.9 评估我们产品和服务中的广告和其他促销及推广活动的效果，并加以改善；<br>"
                        + "2.10 软件认证或管理软件升级；<br>"
                        + "2.11 让您参与有关我们产品和服务的调查。<br>"
                        + "</font><br>"
                        + "请您注意，您在使用我们提供的产品和服务时所提供的所有个人信息，如果您没有主动删除或通过系统设置拒绝我们收集，我们将认为您授权我们在提供产品和服务期间持续使用您的个人信息。但在您注销账号时，我们将停止使用并删除您的个人信息或进行匿名化处理。<br>"
                        + "为了让您有更好的体验、改善我们的服务或您同意的其他用途，在符合相关法律法规的前提下，我们将通过某一项服务所收集的信息，以汇集信息的方式，用于我们的其他服务。但这些收集的信息不包含您的任何身份识别信息。<br>"
                        + "<br>"
                        + "3 我们如何使用您的信息<br>"
                        + "我们严格遵守法律法规的规定及与用户的约定，将收集的信息用于以下用途。若我们超出以下用途使用您的信息，我们将再次向您进行说明，并征得您的同意。<br>"
                        + "3.1 向您提供服务。<br>"
                        + "3.2 满足您的个性化需求。例如，语言设定、位置设定、个性化的帮助服务。<br>"
                        + "3.3 产品开发和服务优化。例如，当我们的系统发生故障时，我们会记录和分析系统故障时产生的信息，优化我们的服务。<br>"
                        + "3.4 安全保障。例如，我们会将您的信息用于身份验证、安全防范、存档备份、客户的安全服务等用途。<br>"
                        + "3.5 评估、改善我们的广告投放和其他促销及推广活动的效果。<br>"
                        + "3.6 邀请您参与有关我们服务的调查。为了让您有更好的体验、改善我们的服务或经您同意的其他用途，在符合相关法律法规的前提下，我们可能将通过某些服务所收集的信息用于我们的其他服务。<br>"

                        + "为了确保服务的安全，帮助我们更好地了解游戏应用程序的运行情况，我们可能记录相关信息，例如，您使用应用程序的频率、故障信息、总体使用情况、性能数据以及应用程序的来源。我们不会将我们存储在分析软件中的信息与您在应用程序中提供的个人身份信息相结合。<br>"
                        + "<br>"
                        + "4 我们如何共享、转让、公开披露您的个人信息<br>"
                        + "4.1 示例游戏不会向其他任何公司、组织和个人分享您的个人信息，但以下情况除外：<br>"
                        + "(1)在获取明确同意的情况下共享：获得您的明确同意后，我们会与其他方共享您的个人信息。<br>"
                        + "(2)我们可能会根据法律法规规定，或按政府主管部门的强制性要求，对外共享您的个人信息。<br>"
                        + "(3)与我们的关联公司共享：您的个人信息可能会与我们关联公司共享。我们只会共享必要的个人信息，且受本隐私政策中所声明目的的约束。关联公司如要改变个人信息的处理目的，将再次征求您的授权同意。<br>"
                        + "(4)与授权合作伙伴共享：仅为实现本隐私权政策中声明的目的，我们的某些服务将由授权合作伙伴提供。我们可能会与合作伙伴共享您的某些个人信息，以提供更好的客户服务和用户体验。在这种情况下，这些公司<br>"
                        + "必须遵守我们的数据隐私和安全要求。我们仅会出于合法、正当、必要、特定、明确的目的共享您的个人信息，并且只会共享提供服务所必要的个人信息。<br>"
                        + "对我们与之共享个人信息的公司、组织和个人，我们会与其签署严格的保密协定，要求他们按照我们的说明、本隐私政策以及其他任何相关的保密和安全措施来处理个人信息。<br>"
                        + "4.2 示例游戏不会将您的个人信息转让给任何公司、组织和个人，但以下情况除外：<br>"
                        + "(1)在获取明确同意的情况下转让：获得您的明确同意后，我们会向其他方转让您的个人信息；<br>"
                        + "(2)在涉及合并、收购或破产清算时，如涉及到个人信息转让，我们会在要求新的持有您个人信息的公司、组织继续受此隐私政策的约束，否则我们将要求该公司、组织重新向您征求授权同意。<br>"
                        + "4.3 我们仅会在以下情况下，公开披露您的个人信息：<br>"
                        + "(1)获得您明确同意后；<br>"
                        + "(2)基于法律的披露：在法律、法律程序、诉讼或政府主管部门强制性要求的情况下，我们可能会公开披露您的个人信息。<br>"
                        + "4.4 您的个人信息会因为您下载获得我们的产品或服务的平台不同，由各个产品提供平台直接收集其需要的信息。我们将对我们收集到的您的个人信息承担严格的保密义务，但您授权我们在下列情况下将您的信息与第三方共享，如无特殊需要，我们将进行匿名化处理：<br>"

                        + "4.5 为了提升我们的产品及服务质量或向您提供全新的产品和服务，我们会在关联公司内部共享您的相关信息，用于分析和统计；<br>"
                        + "4.6 如果您使用的某些产品和服务是由我们的合作伙伴提供的，或是由我们与合作伙伴或供应商共同提供的，我们将与其共享向您提供相应产品和服务所必需的信息；<br>"
                        + "4.7 为了与第三方开展联合推广活动，我们将与其共享开展活动所必需的以及在活动过程中产生的相关信息；<br>"
                        + "4.8 为了维护您的合法权益，在协助处理与您有关的交易纠纷或争议时，我们会向您的交易相对方或存在利害关系的第三方提供解决交易纠纷或争议所必需的信息；<br>"
                        + "4.9 根据法律法规的规定及商业惯例，我们需要接受第三方的审计或尽职调查时，向其提供您的相关信息；<br>"
                        + "4.10 根据法律法规的规定或行政机关、司法机构等有权机关要求，我们会向其提供您的相关信息；<br>"
                        + "4.11 其他经您同意或授权可以向与本产品或服务有关的第三方提供您的个人信息的情况。<br>"
                        + "<br>"
                        + "5 我们可能发送的信息<br>"
                        + "5.1 信息推送。您在使用我们的服务时，我们可能向您发送电子邮件、短信、资讯或推送通知。<br>"
                        + "5.2 与服务有关的公告。我们可能在必要时（例如，因系统维护而暂停某一项服务时）向您发出与服务有关的公告。您可能无法取消这些与服务有关、性质不属于广告的公告。<br>"
                        + "<br>"
                        + "6 信息存储和交换<br>"
                        + "示例游戏收集的有关您的信息和资料将保存在示例游戏及其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或示例游戏收集信息和资料所在地的境外并在境外被访问、存储和展示。<br>"
                        + "我们将在本政策载明的目的所需及法律法规要求的最短保存期限之内，保存您的个人信息。前述期限届满后，我们将对您的个人信息做删除或匿名化处理。<br>"
                        + "我们在中国境内运营过程中收集和产生的个人信息将保存在中国境内（为本隐私政策之目的，“中国境内”不含中国港澳台地区），以下情形除外：<br>"
                        + "（1）法律有明确规定；<br>"
                        + "（2）获得您的明确授权；<br>"
                        + "（3）您要求获取境外服务等个人主动行为。<br>"
                        + "针对以上情形，我们会确保依据本隐私政策以及相关法律规定对您的个人信息提供足够的保护。<br>"
                        + "<br>"
                        + "7 Cookie的使用<br>"
                        + "7.1 在您未拒绝接受cookie的情况下，示例游戏会在您的计算机上设定或取用cookie，以便您能登录或使用依赖于cookie的示例游戏平台服务或功能。<br>"
                        + "7.2 您有权选择接受或拒绝接受cookie。您可以通过修改浏览器设置的方式拒绝接受cookie。但如果您选择拒绝接受cookie，则您可能无法登录或使用依赖于cookie的示例游戏网络服务或功能。<br>"
                        + "7.3 通过示例游戏所设cookies所取得的有关信息，将适用本政策。<br>"
                        + "<br>"
                        + "8 我们如何保护您的个人信息<br>"
                        + "8.1 示例游戏已使用符合业界标准的安全防护措施保护您提供的个人信息，防止数据遭到未经授权访问、公开披露、使用、修改、损坏或丢失。我们会采取一切合理可行的措施，保护您的个人信息。<br>"
                        + "8.2 示例游戏会采取一切合理可行的措施，确保未收集无关的个人信息。我们只会在达成本政策所述目的所需的期限内保留您的个人信息，除非需要延长保留期或受到法律的允许。<br>"
                        + "8.3 互联网并非绝对安全的环境，而且电子邮件、即时通讯等交流方式并未加密，我们强烈建议您不要通过此类方式发送个人信息。<br>"
                        + "8.4 示例游戏将尽力确保或担保您发送给我们的任何信息的安全性，如果我们的物理、技术、或管理防护设施遭到破坏，导致信息被非授权访问、公开披露、篡改、或毁坏，导致您的合法权益受损，我们将承担相应的法律责任。<br>"
                        + "8.5 示例游戏主帐号均有安全保护功能，请妥善保管您的用户名及密码信息。示例游戏将通过对用户密码进行加密等安全措施确保您的信息不丢失，不被滥用和变造。<br>"
                        + "8.6 请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，尤其是示例游戏用户名及密码发生泄露，请您立即联络示例游戏客服，以便示例游戏采取相应措施。<br>"
                        + "8.7 联系我们<br>"
                        + "如果您对本隐私政策有任何疑问、意见或建议，或者对我们收集使用或披露您的个人信息有任何问题请通过客服邮箱kefu@service.example与我们联系。<br>"
                        + "我们将采用严格的安全制度以及行业通行的安全技术和程序，包括但不限于针对不同数据分类保护、数据备份、设置防火墙或匿名化等措施来确保您的个人信息不被丢失、泄露、毁损或滥用。我们的员工及服务外包人员将受到保密协议的约束，同时还将受到数据信息的权限控制和操作监控，如有必要，我们还会采取匿名化措施保障你的隐私数据安全。<br>"
                        + "请您注意，任何安全系统都存在可能的及未知的风险。您的交易相对方、您访问的第三方网站经营者、您使用的第三方服务提供者和通过我们获取您的个人信息的第三方将会有自己的隐私权保护政策以及获取个人信息的方法和措施，这些第三方的隐私权保护政策、获取个人信息的方法和措施将不会受到我们的控制。虽然我们将会与接触到您的个人信息的我们的合作方及供应商等第三方签署保密协议并尽合理的努力督促其履行保密义务，但我们无法保证第三方一定会按照我们的要求采取保密措施，我们亦不对第三方的行为及后果承担任何责任。<br>"
                        + "如果我们监测到您将我们的产品及服务以及相关信息用于欺诈或非法目的，我们将会采取相应措施，包括但不限于中止或终止向您提供任何产品或服务。<br>"
                        + "<br>"
                        + "9 本隐私权政策如何更新<br>"
                        + "我们可能适时会对本隐私权政策进行调整或变更，本隐私权政策的任何更新将以标注更新时间的方式公布在我们网站上，除法律法规或监管规定另有强制性规定外，经调整或变更的内容一经通知或公布后的7日后生效。如您在隐私权政策调整或变更后继续使用我们提供的任一服务或访问我们相关网站的，我们相信这代表您已充分阅读、理解并接受修改后的隐私权政策并受其约束。<br>"
                        + "本声明自更新之日起生效<br>"
                        + "最近的更新日期：2020 年 11 月 1 日";
                    // fromHtml turns the markup into a styled Spanned, which the AlertDialog
                    // displays as its message.
                    ab.setMessage(Html.fromHtml(policyHtml));
                    final AlertDialog dlg = ab.create();

                    // Sizing is applied after show(), once the popup's window exists. The size
                    // comes from this dialog's window: width is scaled by 0.85 and truncated to
                    // int, so 972 px becomes 826; height is 0.7 of the window's laid-out height, as
                    // its attribute is wrap-content. copyFrom also carries over this window's other
                    // attributes.
                    dlg.show();
                    // 按本对话框窗口的尺寸缩放弹出的隐私政策对话框
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(getWindow().getAttributes());

                    layoutParams.width *= 0.85;
                    layoutParams.height = (int) (getWindow().getDecorView().getHeight() * 0.7);
                    dlg.getWindow().setAttributes(layoutParams);

                }
            }, 2, ruleLinkText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Setting the SpannableString keeps both spans on the TextView's text.
            readruleinfobtn.setText(spanString);
        } else {
            // 隐藏
            readruleinfobtn.setVisibility(View.GONE);
            readruleinfocheckbox.setVisibility(View.GONE);
        }

        // The agreement links and the third-party link are controlled together; the second flag is
        // read only when this one is on.
        if (GetRulesLinkEnable(mContext)) {
            // 用户协议和产品隐私说明
            TextView Useagreementstv = baseDialogView.findViewById(R.id.main_urltext);
            // fromHtml turns the anchors into URL spans, and LinkMovementMethod makes them open on
            // tap.
            Useagreementstv.setText(Html.fromHtml("阅读完整的：\n"
                + "<a href='http://game.example/ksAc_mob/web/notice/notice_content1.html'>《用户协议》</a>和<a href='http://game.example/ksAc_mob/web/notice/notice_content10.html'>《产品隐私说明》</a>了解详细内容"
            ));
            Useagreementstv.setMovementMethod(LinkMovementMethod.getInstance());

            // 联运SDK的隐私政策
            TextView xiaomiTv = baseDialogView.findViewById(R.id.xiaomi_urltext);
            // With this flag off only the third-party link is hidden; the agreement links stay.
            if (GetOtherRulesLinkEnable(mContext)) {
                xiaomiTv.setText(Html.fromHtml("游戏相关功能/服务由Vivo游戏联运SDK提供：\n"
                    + "<a href='https://dev.vivo.com.cn/documentCenter/doc/712'>《联运SDK个人信息保护政策》</a>"
                ));
                xiaomiTv.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                xiaomiTv.setVisibility(View.GONE);
            }
        } else {
            baseDialogView.findViewById(R.id.main_urltext).setVisibility(View.GONE);
            baseDialogView.findViewById(R.id.xiaomi_urltext).setVisibility(View.GONE);
        }

        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 是否显示同意隐私与政策协议
                    if (GetRulesCheckBoxEnable(mContext)) {
                        // An unticked box shows a toast and returns, leaving the dialog open and
                        // the listener uncalled.
                        if (!readruleinfocheckbox.isChecked()) {
                            Toast.makeText(mContext, "请先阅读并同意<<狙神荣耀手游隐私政策>>", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Dismissing before the callback means the listener runs with this dialog
                    // already closed; dismiss() does not reach the close listener.
                    ProtocolBaseDialog.this.dismiss();

                    if (onclickListener != null) {
                        onclickListener.performConfirm(view);
                    }
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same order as confirm: close first, then notify; there is no checkbox gate
                    // on cancel.
                    dismiss();
                    if (onclickListener != null) {
                        onclickListener.performCancel(view);
                    }
                }
            });
        }

        // Runs last, after contentLayout has its params and all fields are set, so an override can
        // rely on inflater, buttons and contentLayout.
        addContentView();
    }

    public void setOnclickListener(BaseDialogClickListener listener) {
        // Read at click time, so setting it before or after show both work.
        this.onclickListener = listener;
    }

    /**
     * Relies on inflater and contentLayout set in onCreate; it is only reached once contentLayout
     * was found.
     */
    protected void addContentView() {
        View view = inflater.inflate(R.layout.main_protocol_dialog_content, null);

        TextView centerContent = view.findViewById(R.id.main_center_content);
        centerContent.setText(content);
        // Adds 12 dp of bottom padding below the text, converted to pixels.
        centerContent.setPadding(0, 0, 0, (int) UiHelper.dp2px(mContext, 12));

        // Skips the default -1, so the text keeps its layout alpha unless a value of zero or more
        // was set.
        if (contentAlpha >= 0.f) {
            centerContent.setAlpha(contentAlpha);
        }

        contentLayout.addView(view);
    }

    protected void addCenterView(View view) {
        // Before onCreate contentLayout is null, so views passed then are dropped without error.
        if (contentLayout != null && view != null) {
            contentLayout.addView(view);
        }
    }

    /**
     * dialog宽度为屏幕宽度的90%
     */
    @Override
    public void onContentChanged() {
        // Runs from setContentView inside onCreate; the cast truncates, so a 1080 px screen gives
        // a 972 px dialog, the width the policy popup then scales down.
        super.onContentChanged();
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (UiHelper.getScreenWidth(mContext) * 0.90);
            w.setAttributes(lp);
        }
    }

    /**
     * This String overload does not override Dialog.setTitle(CharSequence); before onCreate
     * titleTv is null, so the call only logs and the constructor's title is used later.
     */
    public void setTitle(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        } else {
            Log.d(TAG, "titleTv ==null");
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Same null rule as the String version, with a string resource id resolved by the
        // TextView.
        if (titleTv != null) {
            titleTv.setText(titleId);
        } else {
            Log.d(TAG, "titleTv ==null");
        }
    }

    public void setICloseDlgListener(ICloseDlgListener l) {
        // Replaces any earlier listener; passing null stops the notification from cancel().
        this.iCloseDlgListener = l;
    }
}
