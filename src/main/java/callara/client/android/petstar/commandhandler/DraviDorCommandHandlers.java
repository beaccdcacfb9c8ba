package callara.client.android.petstar.commandhandler;

import android.app.Activity;

import callara.client.android.commandrouter.CommandHandler;
import callara.client.android.commandrouter.CommandRouter;
import callara.client.android.commandrouter.CommandRouterBuilder;
import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinAccountActivity;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.dynamic.DynamicRecommendActivity;
import callara.client.android.petstar.ui.dynamic.SectionDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsListActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDayRankActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareRankActivity;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToMallEvent;
import callara.client.android.petstar.ui.event.JumpToMomentsEvent;
import callara.client.android.petstar.ui.event.JumpToRecommendDynamicsEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.face.FaceCenterActivity;
import callara.client.android.petstar.ui.face.FaceDetailActivity;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.hardware.HardwareActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.mall.MallActivity;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.news.NewsActivity;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.news.NewsVideoFullScreenActivity;
import callara.client.android.petstar.ui.party.PartyDetailDebateAcivity;
import callara.client.android.petstar.ui.party.PartyDetailVoteAcivity;
import callara.client.android.petstar.ui.party.PartyTextDetailAcivity;
import callara.client.android.petstar.ui.party.PartyWeeklyDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.person.me.EditReceiveAddressActivity;
import callara.client.android.petstar.ui.person.me.MyAddressListActivity;
import callara.client.android.petstar.ui.person.me.MyFavoritesActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleDetailActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleListActivity;
import callara.client.android.petstar.ui.raise.tools.RaiseToolsActivity;
import callara.client.android.petstar.ui.raise.topic.RaiseTopicDetailActivity;
import callara.client.android.petstar.ui.raise.topic.RaiseTopicListActivity;
import callara.client.android.petstar.ui.raise.train.TrainDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopDetailActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopMainActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.services.game.GameDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpPublishActivity;
import callara.client.android.petstar.ui.services.help.ProfessionalSpaceActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.services.tools.AgeConvertActivity;
import callara.client.android.petstar.ui.services.tools.BreedWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.services.tools.DiseaseWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.services.tools.DrugsDosageActivity;
import callara.client.android.petstar.ui.services.tools.ToolsTypeActivity;
import callara.client.android.petstar.ui.services.tools.WeightManagerActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;
import callara.client.android.petstar.ui.study.StudyDetailActivity;
import callara.client.android.petstar.ui.study.StudyImageTextActivity;
import callara.client.android.petstar.ui.study.StudyVideoDetailActivity;
import callara.client.android.petstar.ui.taskmanager.ProssfessionalInvitedActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.lang.ref.WeakReference;

/**
 * Implements the CommandHandlers contract used by callers to run a redirect URL. All routing goes
 * through the router built in the constructor, so this object must be constructed before any
 * command runs. The handler classes are non-static inner classes so that each of them can read
 * mActivityRef from the instance that created them.
 */
public class DraviDorCommandHandlers implements CommandHandlers{
    /**
     * Weak so that the router and its handlers do not keep the activity alive after it is gone.
     * Every handler method calls get() and skips its launch when it returns null, so a command
     * that arrives after the activity is collected does nothing instead of starting a screen.
     */
    private WeakReference<Activity> mActivityRef;

    /**
     * Built once in the constructor and never replaced; every executeCommand call dispatches
     * through it.
     */
    private CommandRouter mCommandRouter;

    /**
     * The activity passed here is the one every handler launches from and the one that
     * "webView/close" finishes, so a separate instance is needed per activity.
     */
    public DraviDorCommandHandlers(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
        // Each addCommandHandler call registers one group, keyed by the @HandlerAlias on its
        // class. A handler class declared below becomes reachable only once it is added to this
        // chain. addGeneralValueConverters lets the router fill the long, int and String
        // parameters marked with @ParamAlias from the command text before the handler method is
        // called.
        mCommandRouter = new CommandRouterBuilder()
                .setDriver(new UriDriver())
                .addCommandHandler(new UserCommandHandler())
                .addCommandHandler(new FriendCommandHandler())
                .addCommandHandler(new PetCommandHandler())
                .addCommandHandler(new ShareCommandHandler())
                .addCommandHandler(new DynamicCommandHandler())
                .addCommandHandler(new StoreCommandHandler())
                .addCommandHandler(new GoodsCommandHandler())
                .addCommandHandler(new HelpCommandHandler())
                .addCommandHandler(new NewsCommandHandler())
                .addCommandHandler(new PartysCommandHandler())
                .addCommandHandler(new InviteFriendCommandHandler())
                .addCommandHandler(new ToolCommandHandler())
                .addCommandHandler(new WikiCommandHandler())
                .addCommandHandler(new RankCommandHandler())
                .addCommandHandler(new MapsCommandHandler())
                .addCommandHandler(new ShopCommandHandler())
                .addCommandHandler(new BusinessCommandHandler())
                .addCommandHandler(new GameCommandHandler())
                .addCommandHandler(new OpenCommandHandler())
                .addCommandHandler(new AdoptCommandHandler())
                .addCommandHandler(new MateCommandHandler())
                .addCommandHandler(new NoticeCommandHandler())
                .addCommandHandler(new CircleCommandHandler())
                .addCommandHandler(new ThemeCommandHandler())
                .addCommandHandler(new SchoolCommandHandler())
                .addCommandHandler(new WebViewCommandHandler())
                .addCommandHandler(new LoginCommandHandler())
                .addCommandHandler(new MessageCommandHandler())
                .addCommandHandler(new WalkpetCommandHandler())
                .addCommandHandler(new ProfessionalCommandHandler())
                .addCommandHandler(new AccountCommandHandler())
                .addCommandHandler(new TopicCommandHandler())
                .addCommandHandler(new PostCommandHandler())
                .addCommandHandler(new RaiseCommandHandler())
                .addGeneralValueConverters()
                .build();
    }

    @Override
    public boolean executeCommand(String redirectUrl) {
        return executeCommand(redirectUrl, true);
    }

    /**
     * Returns the router's answer as is. True means some handler accepted the command, even if
     * that handler then did nothing, for example because the activity was gone or the early return
     * fired. False means no group and command matched.
     */
    @Override
    public boolean executeCommand(String redirectUrl, boolean toastUnEnable) {
        if("youchong://pet/device/index".equals(redirectUrl)){
            redirectUrl = "youchong://pet/deviceindex";
        }

        // The first argument is the context object handed to each handler method. It is null here,
        // and no handler in this class reads its context parameter.
        final boolean enable = mCommandRouter.executeCommand(null, redirectUrl);
        // The toast appears only when all three hold: the caller asked for it, the router found no
        // handler, and the activity still exists. With toastUnEnable false, an unknown URL fails
        // silently and the caller sees only the false return.
        if(toastUnEnable && !enable && mActivityRef.get() != null){
            ToastUtils.show(mActivityRef.get(), PetStringUtil.getString(R.string.no_support_petlink));
        }
        return enable;
    }

    /**
     * Always returns false, so this object never consumes a back press and the caller's normal
     * back handling goes on.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  user://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("user")
    public class UserCommandHandler extends CommandHandler {

        /**
         * Opens the account info screen. It is the same screen that "user/update" opens, so both
         * commands behave identically.
         */
        @CommandAlias("edit")
        public void edit(Object context) {
            // When interceptVistor() returns true the command ends here with no launch. The check
            // runs before the activity check, so it happens even if the activity has already been
            // collected.
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                AccountInfoActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens the message screen for the given uid. The callback parameter is declared so the
         * router can bind it, but this method passes only uid on.
         */
        @CommandAlias("chat")
        public void chat(Object context, @ParamAlias("uid")long uid, @ParamAlias("callback")String callback) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                UserMessageActivity.launch(mActivityRef.get(), uid);
            }
        }

        /**
         * Has no interceptVistor() check, so the user space screen opens in every case where the
         * activity still exists. It passes null as the third launch argument.
         */
        @CommandAlias("detail")
        public void detail(Object context, @ParamAlias("uid")long uid) {
            if(mActivityRef.get() != null) {
                UserSpaceActivity.launch(mActivityRef.get(), uid, null);
            }
        }

        /**
         * Builds the level page URL from the logged-in account's icon URI, nickname, active-day
         * count, today-active value and auth flag. It then opens that URL in the public web view
         * under the R.string.pet_text_747 title. The account is read at command time, so the page
         * reflects the current login.
         */
        @CommandAlias("level")
        public void level(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                Account account = AccountManager.getInstance().getLoginAccount();
                // The values go into WebUrlConfig.getLevelUrl in this fixed order; reordering them
                // would put the wrong data into the URL.
                String webUrl = WebUrlConfig.getLevelUrl(account.getWebIconUri().toString(), account.getNickName(),
                        account.getActiveDay(), account.getTodayActive(), account.isAuthFlag());
                PublicWebViewActivity.launch(mActivityRef.get(), webUrl, PetStringUtil.getString(R.string.pet_text_747));
            }
        }

        /**
         * Picks the QR screen variant from uid.
         */
        @CommandAlias("qrcod")
        public void qrcod(Object context, @ParamAlias("uid")long uid) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                // A missing or non-positive uid selects the launch without a user. For example,
                // uid 0 or -1 opens QRcodeActivity.launch(activity), while uid 42 opens
                // QRcodeActivity.launch(activity, 42, null).
                if(uid <= 0){
                    QRcodeActivity.launch(mActivityRef.get());
                }else {
                    QRcodeActivity.launch(mActivityRef.get(), uid, null);
                }
            }
        }

        /**
         * Opens the chat list screen, after the interceptVistor() check.
         */
        @CommandAlias("message")
        public void message(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                MessageChatsActivity.launch(mActivityRef.get());
            }
        }
        /**
         * Opens the address screen chosen by mode and addressId. Example traces: mode 1 with
         * addressId 7 opens the address list through launchFromExchangeOrder with 7. Mode 1 with
         * addressId 0 opens the address editor with three true flags. Mode 0 or 2 opens the plain
         * address list, and mode 3 launches nothing.
         */
        @CommandAlias("delivery")
        public void delivery(Object context, @ParamAlias("mode")int mode, @ParamAlias("addressId")long addressId) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                // Mode 1 is the only branch that looks at addressId. The other modes ignore it
                // entirely.
                if (mode == 1) {
                    // A positive id means there is an existing address to pass to the list. Zero
                    // or below goes to the editor instead.
                    if(addressId > 0) {
                        MyAddressListActivity.launchFromExchangeOrder(mActivityRef.get(), addressId);
                    }else {
                        EditReceiveAddressActivity.launch(mActivityRef.get(), true, true, true);
                    }
                } else if (mode == 2 || mode == 0) {
                    // Reached for mode 2 and for mode 0, the value an int parameter holds when
                    // nothing else sets it. Any mode other than 0, 1 or 2 falls through without a
                    // launch.
                    MyAddressListActivity.launch(mActivityRef.get());
                }
            }
        }

        /**
         * Same target as "user/edit". Both are kept so that either command string works.
         */
        @CommandAlias("update")
        public void update(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                AccountInfoActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens the coin tasks screen, after the interceptVistor() check.
         */
        @CommandAlias("gold")
        public void gold(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                CoinTasksActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Despite the command name, this opens the user space of the currently logged-in account.
         * The uid comes from AccountManager at the moment the command runs.
         */
        @CommandAlias("help")
        public void help(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                // Uses the login account's uid rather than a URL parameter, so this command takes
                // no uid from the caller.
                UserSpaceActivity.launch(mActivityRef.get(), AccountManager.getInstance().getLoginAccount().getUid(), null);
            }
        }

        /**
         * Opens the favorites screen, after the interceptVistor() check.
         */
        @CommandAlias("collect")
        public void collect(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                MyFavoritesActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens the settings screen, after the interceptVistor() check.
         */
        @CommandAlias("set")
        public void set(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                SettingActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens the coin account screen, after the interceptVistor() check. "user/gold" goes to
         * the coin tasks screen instead.
         */
        @CommandAlias("myAccount")
        public void myAccount(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                CoinAccountActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens the gift screen, after the interceptVistor() check.
         */
        @CommandAlias("myGift")
        public void myGift(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                MyGiftActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens DynamicRecommendActivity through its star-list entry point. "user/boysAndGirls",
         * "share/latest", "pet/newList" and "pet/nears" each use another entry point of the same
         * activity.
         */
        @CommandAlias("starList")
        public void starList(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                DynamicRecommendActivity.launchToStarList(mActivityRef.get());
            }
        }

        /**
         * Opens DynamicRecommendActivity through the boys-and-girls entry point, after the
         * interceptVistor() check.
         */
        @CommandAlias("boysAndGirls")
        public void boysAndGirls(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                DynamicRecommendActivity.launchToBoysAndGirls(mActivityRef.get());
            }
        }



    }

    //-----------------------------------------------------------------------------------------------------------------
    //  login://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("login")
    public class LoginCommandHandler extends CommandHandler {

        /**
         * Opens StartActivity from the held activity. It has no interceptVistor() check, so this
         * command stays available whatever that check would return.
         */
        @CommandAlias("evoke")
        public void evoke(Object context) {
            if(mActivityRef.get() != null) {
                StartActivity.launch(mActivityRef.get());
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  friend://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("friend")
    public class FriendCommandHandler extends CommandHandler {

        /**
         * Opens the add-friend screen. "invite/friend" opens the same screen with the same check.
         */
        @CommandAlias("add")
        public void add(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                AddFriendActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("find")
        public void find(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  dynamic://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("dynamic")
    public class DynamicCommandHandler extends CommandHandler {

        /**
         * Selects the detail screen by type. type 1 treats targetId as a share id and opens the
         * share detail, the same screen as "share/info". type 2 treats it as a post id and opens
         * the moments post detail. Any other type, including 0, launches nothing.
         */
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("type")int type, @ParamAlias("targetId")long targetId) {
            if(mActivityRef.get() != null) {
                if(type == 1){
                    ShareDetailActivity.launch(mActivityRef.get(), targetId);
                }else if(type == 2){
                    MomentsPostDetailActivity.launch(mActivityRef.get(), targetId);
                }
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  share://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("share")
    public class ShareCommandHandler extends CommandHandler {

        /**
         * Opens the share detail for shareId with no interceptVistor() check.
         */
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("shareId")long shareId) {
            if(mActivityRef.get() != null) {
                ShareDetailActivity.launch(mActivityRef.get(), shareId);
            }
        }

        /**
         * Switches to the main screen's show section and then to its choice shares. The launch
         * comes first, then every other tracked activity is closed, then the two events are posted
         * later. The events go in the order JumpToShowEvent, then JumpToChoiceSharesEvent.
         */
        @CommandAlias("choice")
        public void choice(Object context) {
            if(mActivityRef.get() != null) {
                // Launching MainActivity first matters. The closeExcept call on the next line
                // keeps only MainActivity, so the main screen has to be there for the user to land
                // on.
                MainActivity.launchToShow(mActivityRef.get());
                // Closes every activity tracked by ActivitiesHelper except MainActivity. This can
                // include the activity held in mActivityRef, which is why that activity is read
                // before this line and not after.
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                // The events are posted on the main thread after a delay of 200 rather than
                // straight after the launch call. This gives the launched main screen time to
                // exist before they arrive, since a post only reaches receivers registered at that
                // moment. If the delay were removed, the events could be sent before the screen
                // that handles them is listening.
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToChoiceSharesEvent());
                    }
                }, 200);
            }
        }

        /**
         * Follows the same launch, close and delayed-post order as "share/choice". The second
         * event is JumpToRecommendDynamicsEvent, so the main screen ends up on recommended
         * dynamics.
         */
        @CommandAlias("recommend")
        public void recommend(Object context) {
            if(mActivityRef.get() != null) {
                MainActivity.launchToShow(mActivityRef.get());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToRecommendDynamicsEvent());
                    }
                }, 200);
            }
        }

        /**
         * Opens DynamicRecommendActivity at its latest entry point. Unlike "share/choice" and
         * "share/recommend", it does not go through the main screen or close other activities.
         */
        @CommandAlias("latest")
        public void latest(Object context) {
            if(mActivityRef.get() != null) {
                DynamicRecommendActivity.launchToLatest(mActivityRef.get());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  store://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("store")
    public class StoreCommandHandler extends CommandHandler {

        /**
         * Opens the main screen at its mall section and closes every other tracked activity. It
         * posts no JumpToMallEvent, unlike "shop/index" when notab is not 1.
         */
        @CommandAlias("index")
        public void index(Object context) {
            if(mActivityRef.get() != null) {
                // Launched before the closeExcept call so that MainActivity is the screen left
                // after the others are closed.
                MainActivity.launchToMall(mActivityRef.get());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  goods://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("goods")
    public class GoodsCommandHandler extends CommandHandler {

        /**
         * Opens the coin shop detail for goodsId in the public web view. The title is
         * R.string.pet_text_1295. The URL is built with the logged-in account's current coin
         * value.
         */
        @CommandAlias("detail")
        public void detail(Object context, @ParamAlias("goodsId")long goodsId) {
            if(mActivityRef.get() != null) {
                Account account = AccountManager.getInstance().getLoginAccount();
                // The coin value is read from the login account at command time, so the page gets
                // the balance as of this call.
                PublicWebViewActivity.launch(mActivityRef.get(), WebUrlConfig.getCoinShopDetailUrl(goodsId, account.getCoin(), false, 0)
                        , PetStringUtil.getString(R.string.pet_text_1295));
            }
        }

        /**
         * Opens the diamond charge screen, after the interceptVistor() check.
         */
        @CommandAlias("diamondList")
        public void diamondList(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                DiamondChargeActivity.launch(mActivityRef.get());
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  help://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("help")
    public class HelpCommandHandler extends CommandHandler {

        /**
         * Passes type on to ExpertHelpActivity unchanged. No value is checked or mapped here, so
         * the meaning of each type lives in that activity.
         */
        @CommandAlias("index")
        public void index(Object context, @ParamAlias("type")int type) {
            if(mActivityRef.get() != null) {
                ExpertHelpActivity.launch(mActivityRef.get(), type);
            }
        }

        @CommandAlias("add")
        public void add(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                ExpertHelpPublishActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens the help detail for helpId with no interceptVistor() check. Publishing through
         * "help/add" does have that check.
         */
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("helpId")long helpId) {
            if(mActivityRef.get() != null) {
                ExpertHelpDetailActivity.launch(mActivityRef.get(), helpId);
            }
        }

        /**
         * Opens the professional space for uid, which is a different screen from the user space
         * that "user/detail" opens.
         */
        @CommandAlias("expertDetail")
        public void expertDetail(Object context, @ParamAlias("uid")long uid) {
            if(mActivityRef.get() != null) {
                ProfessionalSpaceActivity.launch(mActivityRef.get(), uid);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  news://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("news")
    public class NewsCommandHandler extends CommandHandler {

        /**
         * Chooses a news screen by showType. 1 opens the news detail, 2 the image-text view, 3 or
         * 4 the video detail, 5 or 6 the full-screen web view of redirectUrl, and 7 the normal web
         * view of redirectUrl. The types that open a web view ignore newsId for the launch. The
         * openType parameter is bound but not used in this method.
         */
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("newsId")long newsId, @ParamAlias("showType")int showType,
                         @ParamAlias("redirectUrl")String redirectUrl, @ParamAlias("openType")int openType) {
            if(mActivityRef.get() != null) {
                if(showType == 1){
                    NewsDetailActivity.launch(mActivityRef.get(), newsId, false);
                }else if(showType == 2){
                    NewsImageTextActivity.launch(mActivityRef.get(), newsId, false);
                }else if(showType == 4 || showType == 3) {
                    NewsVideoDetailActivity.launch(mActivityRef.get(), newsId, false);
                }else if(showType == 5 || showType == 6) {
                    PublicWebViewFullScreenActivity.launch(mActivityRef.get(), redirectUrl, "");
                }else if(showType == 7) {
                    PublicWebViewActivity.launch(mActivityRef.get(),redirectUrl, "");
                }
                // Runs whenever the activity exists, whatever branch ran above. A showType outside
                // 1 to 7, such as 0, launches nothing but still saves newsId as read for the
                // current login account.
                NewsController.getInstance().saveReadNewsId(newsId, AccountManager.getInstance().getLoginAccount());
            }
        }

        /**
         * Opens the news list screen with no parameters.
         */
        @CommandAlias("list")
        public void list(Object context) {
            if(mActivityRef.get() != null) {
                NewsActivity.launch(mActivityRef.get());
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  school://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("school")
    public class SchoolCommandHandler extends CommandHandler {

        /**
         * Bound to the command "newsInfo"; the router matches the alias, not the method name
         * "info". Chooses a study screen by showType: 0 or 1 gives the study detail, 2 gives
         * image-text, and 3 or 4 gives the video detail. Any other showType launches nothing.
         */
        @CommandAlias("newsInfo")
        public void info(Object context, @ParamAlias("newsId")long newsId, @ParamAlias("showType")int showType) {
            // showType 0 is grouped with 1, so a command that leaves showType at its default int
            // value of 0 lands on the plain study detail.
            if(showType == 1 || showType == 0){
                StudyDetailActivity.launch(mActivityRef.get(), newsId);
            }else if(showType == 2){
                StudyImageTextActivity.launch(mActivityRef.get(), newsId);
            }else if(showType == 3 || showType == 4){
                StudyVideoDetailActivity.launch(mActivityRef.get(), newsId);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  activity://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("activity")
    public class PartysCommandHandler extends CommandHandler {

        /**
         * Chooses a detail screen by the activity type. 4 is vote, 5 is debate, 3 is text and 1 is
         * weekly. Any other value, such as 2, matches no case and launches nothing. The
         * interceptVistor() check runs first for every type.
         */
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("activityId")long activityId, @ParamAlias("type") int  type) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                // Each case ends with break, so exactly one screen opens for a matching type.
                // Removing a break would make the case below it launch as well.
                switch (type){
                    case 4:
                        PartyDetailVoteAcivity.launch(mActivityRef.get(), activityId);
                        break;
                    case 5:
                        PartyDetailDebateAcivity.launch(mActivityRef.get(), activityId);
                        break;
                    case 3:
                        PartyTextDetailAcivity.launch(mActivityRef.get(), activityId);
                        break;
                    case 1:
                        PartyWeeklyDetailActivity.launch(mActivityRef.get(), activityId);
                        break;
                }
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  invite://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("invite")
    public class InviteFriendCommandHandler extends CommandHandler {

        /**
         * Opens the same add-friend screen as "friend/add", under the same interceptVistor()
         * check.
         */
        @CommandAlias("friend")
        public void friend(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                AddFriendActivity.launch(mActivityRef.get());
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  tool://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("tool")
    public class ToolCommandHandler extends CommandHandler {

        /**
         * Opens the weight manager tool. Of the four tool commands, only "tallyBook" is guarded by
         * interceptVistor().
         */
        @CommandAlias("weightTest")
        public void weightTest(Object context) {
            if(mActivityRef.get() != null) {
                WeightManagerActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("ageConvert")
        public void ageConvert(Object context) {
            if(mActivityRef.get() != null) {
                AgeConvertActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("medicineCalculate")
        public void medicineCalculate(Object context) {
            if(mActivityRef.get() != null) {
                DrugsDosageActivity.launch(mActivityRef.get());
            }
        }

        /**
         * The one tool command that checks interceptVistor() before opening its screen.
         */
        @CommandAlias("tallyBook")
        public void tallyBook(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                TallyMainActivity.launch(mActivityRef.get());
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  baike://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("baike")
    public class WikiCommandHandler extends CommandHandler {

        /**
         * Opens the breed wiki race chooser. It takes no parameters and does no interceptVistor()
         * check.
         */
        @CommandAlias("breed")
        public void breed(Object context) {
            if(mActivityRef.get() != null) {
                BreedWikiChoiceRaceActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("disease")
        public void disease(Object context) {
            if(mActivityRef.get() != null) {
                DiseaseWikiChoiceRaceActivity.launch(mActivityRef.get());
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  rank://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("rank")
    public class RankCommandHandler extends CommandHandler {

        /**
         * A positive date opens the day-rank screen for that date. Zero or below, including a
         * missing value that stays at 0, opens the general rank screen on its TAP_DAY tab.
         */
        @CommandAlias("day")
        public void day(Object context, @ParamAlias("date")long date) {
            if(mActivityRef.get() != null) {
                // Example: date 1 opens ShareDayRankActivity with 1. Date 0 opens
                // ShareRankActivity with ShareRankActivity.TAP_DAY.
                if(date > 0){
                    ShareDayRankActivity.launch(mActivityRef.get(), date);
                }else {
                    ShareRankActivity.launch(mActivityRef.get(), ShareRankActivity.TAP_DAY);
                }
            }
        }

        /**
         * Opens the same rank screen as the date-less "rank/day" case, but on the TAP_HISTORY tab.
         */
        @CommandAlias("history")
        public void history(Object context) {
            if(mActivityRef.get() != null) {
                ShareRankActivity.launch(mActivityRef.get(), ShareRankActivity.TAP_HISTORY);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  maps://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("maps")
    public class MapsCommandHandler extends CommandHandler {

        /**
         * Opens the face detail for mapsId, after the interceptVistor() check. "maps/list" opens
         * the face center under the same check.
         */
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("mapsId")long mapsId) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                FaceDetailActivity.launch(mActivityRef.get(), mapsId);
            }
        }

        @CommandAlias("list")
        public void list(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                FaceCenterActivity.launch(mActivityRef.get());
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  shop://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("shop")
    public class ShopCommandHandler extends CommandHandler {

        /**
         * notab selects between the standalone mall screen and the main screen's mall section.
         * Only the value 1 selects MallActivity; 0 or any other value takes the main-screen path.
         */
        @CommandAlias("index")
        public void index(Object context, @ParamAlias("notab")int notab) {
            if(mActivityRef.get() != null) {
                if(notab == 1){//不要底部栏
                    MallActivity.launch(mActivityRef.get());
                }else {
                    // Same ordering as "share/choice": launch MainActivity, close all other
                    // tracked activities, then post the event later.
                    MainActivity.launchToMall(mActivityRef.get());
                    ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                    // JumpToMallEvent is posted after a delay of 200 on the main thread, so it
                    // arrives after the main screen launch instead of in the same pass.
                    // "store/index" takes this path without the event.
                    MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBusUtil.getInstance().getCommonEventBus().post(new JumpToMallEvent());
                        }
                    }, 200);
                }
            }
        }

        /**
         * Opens url in the public web view with an empty title. This is the same behavior as
         * "html/open".
         */
        @CommandAlias("open")
        public void open(Object context, @ParamAlias("url")String url) {
            if(mActivityRef.get() != null) {
                PublicWebViewActivity.launch(mActivityRef.get(), url, "");
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  business://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("business")
    public class BusinessCommandHandler extends CommandHandler {

        /**
         * Opens the shop main screen with no parameters.
         */
        @CommandAlias("index")
        public void index(Object context) {
            if(mActivityRef.get() != null) {
                ShopMainActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("info")
        public void info(Object context, @ParamAlias("businessId")long businessId) {
            if(mActivityRef.get() != null) {
                ShopDetailActivity.launch(mActivityRef.get(), businessId);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  game://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("game")
    public class GameCommandHandler extends CommandHandler {

        /**
         * Reached through the command "list"; the method name "index" plays no part in routing.
         */
        @CommandAlias("list")
        public void index(Object context) {
            if(mActivityRef.get() != null) {
                GameActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens the game detail for gameId.
         */
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("gameId")long gameId) {
            if(mActivityRef.get() != null) {
                GameDetailActivity.launch(mActivityRef.get(), gameId);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  html://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("html")
    public class OpenCommandHandler extends CommandHandler {

        /**
         * Opens any url passed in the command in the public web view with an empty title. No check
         * is made on the url here.
         */
        @CommandAlias("open")
        public void open(Object context, @ParamAlias("url")String url) {
            if(mActivityRef.get() != null) {
                PublicWebViewActivity.launch(mActivityRef.get(), url, "");
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  adopt://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("adopt")
    public class AdoptCommandHandler extends CommandHandler {

        /**
         * Opens the adopt list screen. "adopt/info" opens a single entry by adoptId.
         */
        @CommandAlias("list")
        public void list(Object context) {
            if(mActivityRef.get() != null) {
                AdoptPetActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("info")
        public void info(Object context, @ParamAlias("adoptId")long adoptId) {
            if(mActivityRef.get() != null) {
                AdoptDetailActivity.launch(mActivityRef.get(), adoptId);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  mate://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("mate")
    public class MateCommandHandler extends CommandHandler {

        /**
         * Opens the mate list screen. "mate/info" opens a single entry by mateId.
         */
        @CommandAlias("list")
        public void list(Object context) {
            if(mActivityRef.get() != null) {
                MatePetActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("info")
        public void info(Object context, @ParamAlias("mateId")long mateId) {
            if(mActivityRef.get() != null) {
                MateDetailActivity.launch(mActivityRef.get(), mateId);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  notice://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("notice")
    public class NoticeCommandHandler extends CommandHandler {

        /**
         * Guarded by interceptVistor(). Note the argument order: type is passed before petId to
         * DisplayNoticeActivity.launch, the reverse of the parameter order here.
         */
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("petId")long petId, @ParamAlias("type")int type) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                // Swapping these two arguments would compile without error, because one is an int
                // and the other a long that widens. That is why the order has to be kept as
                // written.
                DisplayNoticeActivity.launch(mActivityRef.get(), type, petId);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  circle://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("circle")
    public class CircleCommandHandler extends CommandHandler {

        /**
         * Opens the moments detail for circleId.
         */
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("circleId")long circleId) {
            if(mActivityRef.get() != null) {
                MomentsDetailActivity.launch(mActivityRef.get(), circleId);
            }
        }

        /**
         * Opens the post detail from postId alone, the same screen as "dynamic/info" with type 2.
         */
        @CommandAlias("postInfo")
        public void postInfo(Object context, @ParamAlias("postId")long postId, @ParamAlias("circleId")long circleId) {
            if(mActivityRef.get() != null) {
                MomentsPostDetailActivity.launch(mActivityRef.get(), postId);
            }
        }

        /**
         * Same launch, close and delayed-post order as "share/choice", ending with
         * JumpToMomentsEvent. The main screen's show section is selected first and then its
         * moments view.
         */
        @CommandAlias("homePage")
        public void homePage(Object context) {
            if(mActivityRef.get() != null) {
                MainActivity.launchToShow(mActivityRef.get());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToMomentsEvent());
                    }
                }, 200);
            }
        }

        /**
         * Opens the moments list as its own screen, without going through the main screen.
         */
        @CommandAlias("list")
        public void list(Object context) {
            if(mActivityRef.get() != null) {
               MomentsListActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens the section detail for sectionId.
         */
        @CommandAlias("sectionInfo")
        public void sectionInfo(Object context, @ParamAlias("sectionId")long sectionId) {
            if(mActivityRef.get() != null) {
               SectionDetailActivity.launch(mActivityRef.get(), sectionId);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  pet://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("pet")
    public class PetCommandHandler extends CommandHandler {

        /**
         * Opens the add-pet screen, after the interceptVistor() check.
         */
        @CommandAlias("add")
        public void add(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                AddPetActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Passes both petId and uid, plus null, to PetSpaceActivity. There is no interceptVistor()
         * check, so viewing a pet space is always allowed while the activity exists.
         */
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("petId")long petId, @ParamAlias("uid")long uid) {
            if(mActivityRef.get() != null) {
                PetSpaceActivity.launch(mActivityRef.get(), petId, uid, null);
            }
        }

        @CommandAlias("deviceindex")
        public void deviceindex(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                HardwareActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens the pet list screen, after the interceptVistor() check.
         */
        @CommandAlias("list")
        public void list(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                MyPetListActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens ToolsTypeActivity. It is not guarded, unlike most other pet commands.
         */
        @CommandAlias("knowledge")
        public void knowledge(Object context) {
            if(mActivityRef.get() != null) {
                ToolsTypeActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Opens DynamicRecommendActivity at its new-list entry point, after the interceptVistor()
         * check.
         */
        @CommandAlias("newList")
        public void newList(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                DynamicRecommendActivity.launchToNewList(mActivityRef.get());
            }
        }

        @CommandAlias("nears")
        public void nears(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                DynamicRecommendActivity.launchToNears(mActivityRef.get());
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  theme://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("theme")
    public class ThemeCommandHandler extends CommandHandler {

        /**
         * Opens the theme list, after the interceptVistor() check.
         */
        @CommandAlias("list")
        public void list(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                ThemeListActivity.launch(mActivityRef.get());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  webView://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("webView")
    public class WebViewCommandHandler extends CommandHandler {

        /**
         * Finishes the activity held in mActivityRef, which is the one given to the constructor.
         * It is not necessarily a web view; whatever activity created this object is closed.
         */
        @CommandAlias("close")
        public void close(Object context) {
            if(mActivityRef.get() != null) {
                mActivityRef.get().finish();
            }
        }

        /**
         * Opens the full-screen video player for url. currentTime is passed on so the player
         * receives the position given in the command.
         */
        @CommandAlias("fullScreen")
        public void fullScreen(Object context, @ParamAlias("url")String url, @ParamAlias("currentTime")int currentTime) {
            if(mActivityRef.get() != null) {
                NewsVideoFullScreenActivity.launch(mActivityRef.get(), url, currentTime);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    //  walk://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("walk")
    public class WalkpetCommandHandler extends CommandHandler {

        /**
         * Starts the walk flow only when the held activity is a PetstarActivity, because
         * WalkPetManager needs that type. For any other activity, the command is accepted but does
         * nothing.
         */
        @CommandAlias("index")
        public void index(Object context) {
            // The instanceof test also fails when get() returns null, so the cast on the next line
            // is reached only for a PetstarActivity.
            if(mActivityRef.get() != null && mActivityRef.get() instanceof PetstarActivity) {
                WalkPetManager.getInstance().gotoWalkPet((PetstarActivity)mActivityRef.get(), AccountManager.getInstance().getLoginAccount());
            }
        }

    }


    //-----------------------------------------------------------------------------------------------------------------
    //  professional://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("professional")
    public class ProfessionalCommandHandler extends CommandHandler {

        /**
         * Bound to "taskList"; the method name "info" does not affect routing. Opens the
         * invited-tasks screen after the interceptVistor() check.
         */
        @CommandAlias("taskList")
        public void info(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
                ProssfessionalInvitedActivity.launch(mActivityRef.get());
            }
        }

    }


    //-----------------------------------------------------------------------------------------------------------------
    //  account://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("account")
    public class AccountCommandHandler extends CommandHandler {

        /**
         * Bound to "bindPhone". Opens the bind-mobile screen through its launchFromAuthentication
         * entry point, after the interceptVistor() check.
         */
        @CommandAlias("bindPhone")
        public void info(Object context) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if(mActivityRef.get() != null) {
               BindMobileActivity.launchFromAuthentication(mActivityRef.get());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  topic://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("topic")
    public class TopicCommandHandler extends CommandHandler{

        /**
         * Opens the moments topic detail for topicId. "raise/topicInfo" opens a different topic
         * screen.
         */
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("topicId")long topicId){
            if(mActivityRef.get() != null){
                TopicDetailActivity.launch(mActivityRef.get(), topicId);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  post://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("post")
    public class PostCommandHandler extends CommandHandler {

        /**
         * Chooses the publish entry by type. type 1 publishes into the moment targetId and ignores
         * title. type 2 publishes under the topic targetId with title. Any other type launches
         * nothing.
         */
        @CommandAlias("publish")
        public void publish(Object context, @ParamAlias("type")int type, @ParamAlias("targetId") long targetId, @ParamAlias("title") String title){
            if(mActivityRef.get() != null){
                // Example: type 1 with targetId 5 calls launchFromMoment(activity, 5).
                if(type == 1){
                    MomentPostPublishActivity.launchFromMoment(mActivityRef.get(), targetId);
                }else if(type == 2){
                    // The topic entry takes its id as a String, so targetId is turned into text.
                    // For example, targetId 12 with title "x" becomes launchFromTopic(activity,
                    // "12", "x").
                    MomentPostPublishActivity.launchFromTopic(mActivityRef.get(), String.valueOf(targetId), title);
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  raise://
    //-----------------------------------------------------------------------------------------------------------------

    @HandlerAlias("raise")
    public class RaiseCommandHandler extends CommandHandler {

        /**
         * categoryId 1 or 2 opens the article detail and 3 opens the training detail, each with
         * articleId. Any other categoryId, including 0, launches nothing.
         */
        @CommandAlias("articleInfo")
        public void articleInfo(Object context, @ParamAlias("categoryId")int categoryId, @ParamAlias("articleId")long articleId){
            if(mActivityRef.get() != null){
                // Categories 1 and 2 share one screen, so they differ only in how the article was
                // classified, not in the screen that opens.
                if(categoryId == 1 || categoryId == 2){
                    RaiseArticleDetailActivity.launch(mActivityRef.get(), articleId);
                } else if(categoryId == 3){
                    TrainDetailActivity.launch(mActivityRef.get(), articleId);
                }
            }
        }

        /**
         * Launches the main screen at its raise section. Unlike "store/index", it does not close
         * the other activities.
         */
        @CommandAlias("index")
        public void index(Object context){
            if(mActivityRef.get() != null){
                MainActivity.launchToRaise(mActivityRef.get());
            }
        }

        @CommandAlias("todayList")
        public void todayList(Object context){
            if(mActivityRef.get() != null){
                RaiseArticleListActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("topicList")
        public void topicList(Object context){
            if(mActivityRef.get() != null){
                RaiseTopicListActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Always passes true to RaiseToolsActivity.launch; the command itself has no parameter to
         * change it.
         */
        @CommandAlias("knowledgeTool")
        public void knowledgeTool(Object context){
            if(mActivityRef.get() != null){
                RaiseToolsActivity.launch(mActivityRef.get(), true);
            }
        }

        /**
         * Opens the raise topic detail for topicId. This is a different screen from the one
         * "topic/info" opens.
         */
        @CommandAlias("topicInfo")
        public void topicInfo(Object context, @ParamAlias("topicId")long topicId){
            if(mActivityRef.get() != null){
                RaiseTopicDetailActivity.launch(mActivityRef.get(), topicId);
            }
        }
    }
}
