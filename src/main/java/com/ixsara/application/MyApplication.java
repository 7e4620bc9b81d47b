/*
 * Application subclass that runs at process start to set up shared state before any screen.
 * onCreate gives Global the context, seeds isLogin from UserConfig, publishes itself in the static
 * app field and configures the image loader. Public static flags carry login and gesture-lock
 * state that any screen can read or change, and RemovalGestures clears part of it. The getter and
 * setter pairs hold single references to screens so other code can reach a screen through
 * getInstance(); each returns null until its setter is called and keeps whatever was set last.
 */
package com.ixsara.application;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixsara.activity.BankCardInfomationActivity;
import com.ixsara.activity.CashActivity;
import com.ixsara.activity.CreditorBuyActivity;
import com.ixsara.activity.ForgetPasswordFirstActivity;
import com.ixsara.activity.InvestmentBuyActivity;
import com.ixsara.activity.InvestmentDetailsActivity;
import com.ixsara.activity.LoginActivity;
import com.ixsara.activity.MainActivity;
import com.ixsara.activity.RegisterFirstActivity;
import com.ixsara.activity.RegisterHuihuActivity;
import com.ixsara.activity.SecuritySettingsActivity;
import com.ixsara.activity.TopUpActivity;
import com.ixsara.config.UserConfig;
import com.ixsara.fragment.CreditorFragment;
import com.ixsara.fragment.HomeFragment;
import com.ixsara.fragment.PersonCenterFragment;
import com.ixsara.utils.Global;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApplication extends Application {
    /**
     * These static flags live for the whole process and are shared by every screen; nothing here
     * synchronizes access to them.
     */
    public static boolean accountFragmentIsLoad = false;//账户中心是否被加载过
    public static boolean lockActivityIstThere = false;//手势密码界面是否已经被加载  true已加载   false未被加载或被销毁
    public static boolean updateLockPassword = false;//手势密码是否有被重置过  true 已重置
    /**
     * Null until onCreate runs, so getInstance() returns null if called before that.
     */
    public static MyApplication app = null;
    /**
     * Seeded once from UserConfig in onCreate; later changes happen through direct writes or
     * RemovalGestures.
     */
    public static boolean isLogin = false;
    public static boolean isLock = false;//账户是否已经锁定
    public static boolean isCountDownTimerStart = false;//倒计时是否已启动
    public static boolean isOnClickLockKey = false;//锁屏键是否被点击
    public static boolean isActive = true;//整个APP是否在前台
    private HomeFragment mHomeFragment;
    private InvestmentDetailsActivity investmentDetailsActivity;
    private InvestmentBuyActivity investmentBuyActivity;
    private CreditorBuyActivity creditorBuyActivity;
    private CreditorFragment creditorFragment;
    private TopUpActivity topUpActivity;
    private BankCardInfomationActivity bankCardInfomationActivity;
    private SecuritySettingsActivity securitySettingsActivity;
    private RegisterHuihuActivity registerHuihuActivity;
    private CashActivity cashActivity;
    private PersonCenterFragment personCenterFragment;
    private ForgetPasswordFirstActivity forgetPasswordFirstActivity;
    private LoginActivity loginActivity;
    private RegisterFirstActivity registerFirstActivity;
    private MainActivity mainActivity;

    //重置登录与手势密码相关状态
    public void RemovalGestures(){
        isLogin = false;
        isLock = false;
        isCountDownTimerStart = false;
        isOnClickLockKey = false;
    }

    @Override
    public void onCreate() {
        // 设置全局applicationcontext
        Global.setApplicationContext(this);
        // Runs after Global receives the context and before app is published, so code reached from
        // here cannot yet get this object through getInstance().
        isLogin = UserConfig.getInstance().isLogin(this);
        app = this;
        // The loader takes only its first configuration, so this is its one init.
        initImageLoader(this);
        super.onCreate();
    }

    /**
     * Synchronized only on reading the static field; the value is whatever onCreate stored, or
     * null before it.
     */
    public static synchronized MyApplication getInstance() {
        return app;
    }

    public HomeFragment getHomeFragment() {
        return mHomeFragment;
    }

    public void setHomeFragment(HomeFragment firstFragment) {
        this.mHomeFragment = firstFragment;
    }

    /**
     * Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal UI work. Only
     * one size of each image is kept in the memory cache, disc cache files are named by the MD5 of
     * the image URI, and LIFO order loads the most recently requested image first, which favours
     * rows just scrolled into view.
     */
    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Wraps an empty Intent with request code 1; because the request code and intent are always
     * the same, the system hands back a matching PendingIntent, and the caller's flags decide
     * whether it is reused, updated or cancelled.
     */
    public PendingIntent getDefalutIntent(int flags) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
                new Intent(), flags);
        return pendingIntent;
    }

    /**
     * Reads versionName of this app's own package with no extra flags; a lookup failure from
     * PackageManager propagates to the caller through the declared Exception.
     */
    public String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        String version = packInfo.versionName;
        return version;
    }

    public PersonCenterFragment getPersonCenterFragment() {
        return personCenterFragment;
    }

    public void setPersonCenterFragment(PersonCenterFragment personCenterFragment) {
        this.personCenterFragment = personCenterFragment;
    }

    public TopUpActivity getTopUpActivity() {
        return topUpActivity;
    }

    public void setTopUpActivity(TopUpActivity topUpActivity) {
        this.topUpActivity = topUpActivity;
    }

    public CashActivity getCashActivity() {
        return cashActivity;
    }

    public void setCashActivity(CashActivity cashActivity) {
        this.cashActivity = cashActivity;
    }

    public InvestmentDetailsActivity getInvestmentDetailsActivity() {
        return investmentDetailsActivity;
    }

    public void setInvestmentDetailsActivity(InvestmentDetailsActivity investmentDetailsActivity) {
        this.investmentDetailsActivity = investmentDetailsActivity;
    }

    public InvestmentBuyActivity getInvestmentBuyActivity() {
        return investmentBuyActivity;
    }

    public void setInvestmentBuyActivity(InvestmentBuyActivity investmentBuyActivity) {
        this.investmentBuyActivity = investmentBuyActivity;
    }

    public BankCardInfomationActivity getBankCardInfomationActivity() {
        return bankCardInfomationActivity;
    }

    public void setBankCardInfomationActivity(BankCardInfomationActivity bankCardInfomationActivity) {
        this.bankCardInfomationActivity = bankCardInfomationActivity;
    }

    public SecuritySettingsActivity getSecuritySettingsActivity() {
        return securitySettingsActivity;
    }

    public void setSecuritySettingsActivity(SecuritySettingsActivity securitySettingsActivity) {
        this.securitySettingsActivity = securitySettingsActivity;
    }

    public RegisterHuihuActivity getRegisterHuihuActivity() {
        return registerHuihuActivity;
    }

    public void setRegisterHuihuActivity(RegisterHuihuActivity registerHuihuActivity) {
        this.registerHuihuActivity = registerHuihuActivity;
    }

    public CreditorBuyActivity getCreditorBuyActivity() {
        return creditorBuyActivity;
    }

    public void setCreditorBuyActivity(CreditorBuyActivity creditorBuyActivity) {
        this.creditorBuyActivity = creditorBuyActivity;
    }

    public CreditorFragment getCreditorFragment() {
        return creditorFragment;
    }

    public void setCreditorFragment(CreditorFragment creditorFragment) {
        this.creditorFragment = creditorFragment;
    }

    public ForgetPasswordFirstActivity getForgetPasswordFirstActivity() {
        return forgetPasswordFirstActivity;
    }

    public void setForgetPasswordFirstActivity(ForgetPasswordFirstActivity forgetPasswordFirstActivity) {
        this.forgetPasswordFirstActivity = forgetPasswordFirstActivity;
    }

    public LoginActivity getLoginActivity() {
        return loginActivity;
    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public RegisterFirstActivity getRegisterFirstActivity() {
        return registerFirstActivity;
    }

    public void setRegisterFirstActivity(RegisterFirstActivity registerFirstActivity) {
        this.registerFirstActivity = registerFirstActivity;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
