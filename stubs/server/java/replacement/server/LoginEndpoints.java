package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import callara.client.android.library.http.gpb.FYPB;

/**
 * Replacement server (not the app's code): the /login/* and /account/* paths plus the account
 * binding and password change under /user: visitor login, login by phone, e-mail or platform,
 * registration, verification codes (issued and checked here, sent nowhere), password reset and
 * change, binding, logout, version check and configuration.
 */
public class LoginEndpoints {
    /** Result codes the client handles (HttpExceptionFilter). */
    public static final int ACCOUNT_REGISTERED = 4100;
    public static final int ACCOUNT_NO_REGISTER = 4101;
    public static final int ACCOUNT_PASSWORD_ERROR = 4102;
    public static final int ACCOUNT_UNENABLE = 4103;
    public static final int MOBILE_REGISTERED = 4104;
    public static final int MOBILE_NO_REGISTER = 4105;
    public static final int SMS_VERIFY_ERROR = 4106;
    public static final int ACCOUNT_BINDED = 4107;
    public static final int ACCOUNT_NO_BIND = 4108;
    public static final int ACCOUNT_MUST_NOT_UNBIND = 4109;
    public static final int ACCOUNT_BINDED_LIKE = 4110;
    public static final int SMS_CODE_USE_TOO_MANY = 4113;
    public static final int MOBILE_PHONE_IS_ERROR = 4114;
    public static final int ACCOUNT_VERIFYDODE_ERROR = 4119;
    public static final int ACCOUNT_PASSWORD_ERROR_MORE = 4120;

    /** getSmsCode / getEmailCode purposes: 1 register, 2 find password, 3 bind. */
    static final int CODE_REGISTER = 1;
    static final int CODE_FIND_PASSWORD = 2;
    static final int CODE_BIND = 3;

    /** Version the server offers; flag 2 when newer than the client, 3 when below minVersion. */
    static volatile int latestVersion = 440;
    static volatile int minVersion = 0;

    private LoginEndpoints() {
    }

    static void register(final ReplacementServer server) {
        final Accounts accounts = server.accounts();
        final Sessions sessions = server.sessions();

        server.route("/login/guestLogin", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) {
                Sessions.Session session = sessions.open(0);
                JsonObject bean = new JsonObject();
                bean.addProperty("sessionId", session.id);
                bean.addProperty("sysTime", System.currentTimeMillis());
                bean.add("urls", server.urls());
                bean.addProperty("disabled", "");
                bean.addProperty("jumpHomePage", 1);
                return Answer.ok(bean).session(session.id);
            }
        });

        server.route("/login/login", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) {
                FYPB.LOGIN_REQ req = call.request.getLoginReq();
                int type = req.getType();
                String key = Accounts.key(type, req.getName(), req.getCountryCode());
                Accounts.Login login = accounts.find(key);
                if (login == null) {
                    return Answer.error(type == Accounts.TYPE_PHONE ? MOBILE_NO_REGISTER : ACCOUNT_NO_REGISTER, "");
                }
                Accounts.User user = accounts.user(login.uid);
                if (user.disabledText != null) {
                    // for 4103 the client shows the result as plain text
                    return new Answer(ACCOUNT_UNENABLE, "", user.disabledText);
                }
                if (type == Accounts.TYPE_PHONE || type == Accounts.TYPE_EMAIL) {
                    if (accounts.needsCaptcha(login) && !accounts.checkCaptcha(login.name, call.str("verifyCode"))) {
                        return Answer.error(ACCOUNT_VERIFYDODE_ERROR, "");
                    }
                    if (req.getPassword().isEmpty() || !req.getPassword().equals(login.password)) {
                        if (accounts.wrongPassword(login)) {
                            return Answer.error(ACCOUNT_PASSWORD_ERROR_MORE, "Too many wrong passwords, enter the image code");
                        }
                        return Answer.error(ACCOUNT_PASSWORD_ERROR, "");
                    }
                    accounts.passwordRight(login);
                } else if (req.getToken().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "token missing");
                }
                Sessions.Session session = sessions.open(user.uid);
                return Answer.ok(loginBean(server, user, session, "")).session(session.id);
            }
        });

        server.route("/login/reg", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) {
                FYPB.REGISTR_REQ req = call.request.getRegistrReq();
                int type = req.getType();
                String name = req.getName().trim();
                String key = Accounts.key(type, name, req.getCountryCode());
                if (type == Accounts.TYPE_PHONE) {
                    if (!Accounts.isMobile(name)) {
                        return Answer.error(MOBILE_PHONE_IS_ERROR, "");
                    }
                    if (accounts.find(key) != null) {
                        return Answer.error(MOBILE_REGISTERED, "");
                    }
                    if (!accounts.useCode(key, req.getVerifyCode())) {
                        return Answer.error(SMS_VERIFY_ERROR, "");
                    }
                } else if (type == Accounts.TYPE_EMAIL) {
                    if (!Accounts.isEmail(name)) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "bad address");
                    }
                    if (accounts.find(key) != null) {
                        return Answer.error(ACCOUNT_REGISTERED, "");
                    }
                    if (!accounts.useCode(key, req.getVerifyCode())) {
                        return Answer.error(ACCOUNT_VERIFYDODE_ERROR, "");
                    }
                } else {
                    if (name.isEmpty() || req.getToken().isEmpty()) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "platform account missing");
                    }
                    if (accounts.find(key) != null) {
                        return Answer.error(ACCOUNT_REGISTERED, "");
                    }
                }
                if ((type == Accounts.TYPE_PHONE || type == Accounts.TYPE_EMAIL) && req.getPassword().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "password missing");
                }
                Accounts.User user = accounts.newUser();
                user.nickName = call.has("nickName") ? call.str("nickName") : call.str("thirdName");
                // a new account without a picture of its own gets the default avatar
                user.icon = call.str("icon").isEmpty() ? defaultAvatar(server) : call.str("icon");
                user.gender = (int) call.num("gender");
                user.cityId = (int) call.num("city");
                user.address = call.str("address");
                Accounts.Login login = accounts.addLogin(key, user.uid, type, name);
                login.password = req.getPassword();
                login.thirdName = call.str("thirdName");
                login.isRegAccount = 1;
                // ask for the account-info page when no name came, then add-pet and recommend-users
                String jumpPage = (user.nickName.isEmpty() ? "1," : "") + "2,3";
                Sessions.Session session = sessions.open(user.uid);
                return Answer.ok(loginBean(server, user, session, jumpPage)).session(session.id);
            }
        });

        server.route("/login/getSmsCode", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) {
                FYPB.GETSMSCODE_REQ req = call.request.getGetSmsReq();
                if (!Accounts.isMobile(req.getMobile())) {
                    return Answer.error(MOBILE_PHONE_IS_ERROR, "");
                }
                String key = Accounts.key(Accounts.TYPE_PHONE, req.getMobile(), req.getCountryCode());
                boolean known = accounts.find(key) != null;
                if ((req.getType() == CODE_REGISTER || req.getType() == CODE_BIND) && known) {
                    return Answer.error(MOBILE_REGISTERED, "");
                }
                if (req.getType() == CODE_FIND_PASSWORD && !known) {
                    return Answer.error(MOBILE_NO_REGISTER, "");
                }
                if (accounts.issueCode(key) == null) {
                    return Answer.error(SMS_CODE_USE_TOO_MANY, "");
                }
                JsonObject bean = new JsonObject();
                // no SMS is sent, so there are no sender numbers to listen for
                bean.addProperty("sendPhone", "");
                return Answer.ok(bean);
            }
        });

        server.route("/login/checkSmsCode", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) {
                FYPB.CHECKSMSCODE_REQ req = call.request.getCheckSmsReq();
                String key = Accounts.key(Accounts.TYPE_PHONE, req.getMobile(), req.getCountryCode());
                if (!accounts.checkCode(key, req.getVerifyCode())) {
                    return Answer.error(SMS_VERIFY_ERROR, "");
                }
                return Answer.ok();
            }
        });

        server.route("/login/getEmailCode", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) {
                String address = call.str("account").trim();
                if (!Accounts.isEmail(address)) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "bad address");
                }
                String key = Accounts.key(Accounts.TYPE_EMAIL, address, "");
                boolean known = accounts.find(key) != null;
                long type = call.num("type");
                if ((type == CODE_REGISTER || type == CODE_BIND) && known) {
                    return Answer.error(ACCOUNT_REGISTERED, "");
                }
                if (type == CODE_FIND_PASSWORD && !known) {
                    return Answer.error(ACCOUNT_NO_REGISTER, "");
                }
                if (accounts.issueCode(key) == null) {
                    return Answer.error(SMS_CODE_USE_TOO_MANY, "");
                }
                return Answer.ok();
            }
        });

        server.route("/login/checkEmailCode", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) {
                String key = Accounts.key(Accounts.TYPE_EMAIL, call.str("account"), "");
                if (!accounts.checkCode(key, call.str("verifyCode"))) {
                    return Answer.error(ACCOUNT_VERIFYDODE_ERROR, "");
                }
                return Answer.ok();
            }
        });

        server.route("/login/getVerifyCode", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) throws Exception {
                String account = call.str("account");
                if (account.trim().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "account missing");
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("verifyCode", Accounts.captchaImage(accounts.issueCaptcha(account)));
                return Answer.ok(bean);
            }
        });

        server.route("/login/resetPassword", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) {
                boolean email = call.num("type") == Accounts.TYPE_EMAIL;
                int type = email ? Accounts.TYPE_EMAIL : Accounts.TYPE_PHONE;
                String key = Accounts.key(type, call.str("mobile"), call.str("countryCode"));
                Accounts.Login login = accounts.find(key);
                if (login == null) {
                    return Answer.error(email ? ACCOUNT_NO_REGISTER : MOBILE_NO_REGISTER, "");
                }
                if (call.str("password").isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "password missing");
                }
                if (!accounts.useCode(key, call.str("verifyCode"))) {
                    return Answer.error(email ? ACCOUNT_VERIFYDODE_ERROR : SMS_VERIFY_ERROR, "");
                }
                login.password = call.str("password");
                accounts.passwordRight(login);
                // sessions opened with the old password end
                sessions.endAll(login.uid);
                return Answer.ok();
            }
        });

        server.route("/login/logout", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                sessions.end(call.session.id);
                return Answer.ok().session("");
            }
        });

        server.route("/login/checkVersion", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) {
                int version = call.clientInfo.getAppVer();
                int flag = version < minVersion ? 3 : version < latestVersion ? 2 : 1;
                JsonObject bean = new JsonObject();
                bean.addProperty("flag", flag);
                bean.addProperty("title", flag == 1 ? "" : "New version");
                bean.addProperty("content", flag == 1 ? "" : "Version " + latestVersion + " is available.");
                bean.addProperty("url", flag == 1 ? "" : ReplacementServer.HOST_FILES + "/files/apk/petstar-" + latestVersion + ".apk");
                bean.addProperty("openType", 1);
                return Answer.ok(bean);
            }
        });

        server.route("/login/getConfigure", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) {
                JsonObject configure = new JsonObject();
                configure.addProperty("model", 0);
                // the launch ad: a picture the launcher saves with this answer and shows at the next start
                JsonArray ads = new JsonArray();
                ads.add(Art.picture(server, "launch-ad", 2, 720, 1280));
                JsonObject bean = new JsonObject();
                bean.addProperty("redirectUrl", "");
                bean.add("configure", configure);
                bean.add("ads", ads);
                return Answer.ok(bean);
            }
        });

        server.route("/user/accountBind", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                int type = (int) call.num("type");
                String name = call.str("account").trim();
                String key = Accounts.key(type, name, call.str("countryCode"));
                Accounts.Login existing = accounts.find(key);
                if (existing != null) {
                    return Answer.error(existing.uid == call.uid() ? ACCOUNT_BINDED_LIKE : ACCOUNT_BINDED, "");
                }
                for (Accounts.Login login : accounts.loginsOf(call.uid())) {
                    if (login.type == type) {
                        return Answer.error(ACCOUNT_BINDED_LIKE, "");
                    }
                }
                if (type == Accounts.TYPE_PHONE) {
                    if (!Accounts.isMobile(name)) {
                        return Answer.error(MOBILE_PHONE_IS_ERROR, "");
                    }
                    if (!accounts.useCode(key, call.str("verifyCode"))) {
                        return Answer.error(SMS_VERIFY_ERROR, "");
                    }
                } else if (type == Accounts.TYPE_EMAIL) {
                    if (!Accounts.isEmail(name)) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "bad address");
                    }
                    if (!accounts.useCode(key, call.str("verifyCode"))) {
                        return Answer.error(ACCOUNT_VERIFYDODE_ERROR, "");
                    }
                } else if (name.isEmpty() || call.str("token").isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "platform account missing");
                }
                Accounts.Login login = accounts.addLogin(key, call.uid(), type, name);
                login.password = call.str("password");
                login.thirdName = call.str("thirdName");
                return Answer.ok(idBean(login.accountId));
            }
        });

        server.route("/account/cancelBind", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Accounts.Login login = accounts.loginById(call.uid(), call.num("accountId"));
                if (login == null) {
                    return Answer.error(ACCOUNT_NO_BIND, "");
                }
                if (accounts.loginsOf(call.uid()).size() <= 1) {
                    // the last way to log in stays
                    return Answer.error(ACCOUNT_MUST_NOT_UNBIND, "");
                }
                accounts.removeLogin(login);
                return Answer.ok();
            }
        });

        server.route("/account/bindList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                for (Accounts.Login login : accounts.loginsOf(call.uid())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("accountId", login.accountId);
                    item.addProperty("isRegAccount", login.isRegAccount);
                    item.addProperty("thridName", login.type == Accounts.TYPE_PHONE || login.type == Accounts.TYPE_EMAIL
                            ? login.name : login.thirdName);
                    item.addProperty("type", login.type);
                    list.add(item);
                }
                return Answer.ok(Pages.bean("accounts", list));
            }
        });

        server.route("/account/updateBindPhone", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                String mobile = call.str("mobile").trim();
                if (!Accounts.isMobile(mobile)) {
                    return Answer.error(MOBILE_PHONE_IS_ERROR, "");
                }
                String key = Accounts.key(Accounts.TYPE_PHONE, mobile, call.str("countryCode"));
                if (accounts.find(key) != null) {
                    return Answer.error(MOBILE_REGISTERED, "");
                }
                if (!accounts.useCode(key, call.str("verifyCode"))) {
                    return Answer.error(SMS_VERIFY_ERROR, "");
                }
                int isReg = 0;
                for (Accounts.Login old : accounts.loginsOf(call.uid())) {
                    if (old.type == Accounts.TYPE_PHONE) {
                        isReg = old.isRegAccount;
                        accounts.removeLogin(old);
                    }
                }
                Accounts.Login login = accounts.addLogin(key, call.uid(), Accounts.TYPE_PHONE, mobile);
                login.password = call.str("password");
                login.isRegAccount = isReg;
                return Answer.ok(idBean(login.accountId));
            }
        });

        server.route("/account/appealUpdateBindPhone", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                if (!Accounts.isMobile(call.str("newMobile")) || call.str("realName").trim().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "appeal incomplete");
                }
                accounts.user(call.uid()).appealing = true;
                return Answer.ok();
            }
        });

        server.route("/account/appealUpdateBindPhoneStatus", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonObject bean = new JsonObject();
                bean.addProperty("status", accounts.user(call.uid()).appealing ? 1 : 0);
                return Answer.ok(bean);
            }
        });

        server.route("/user/updatePassword", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                // "phone" carries the user name the client logged in with (a number or an address)
                String name = call.str("phone").trim();
                Accounts.Login login = null;
                for (Accounts.Login candidate : accounts.loginsOf(call.uid())) {
                    if ((candidate.type == Accounts.TYPE_PHONE || candidate.type == Accounts.TYPE_EMAIL)
                            && candidate.name.equalsIgnoreCase(name)) {
                        login = candidate;
                    }
                }
                if (login == null) {
                    return Answer.error(ACCOUNT_NO_BIND, "");
                }
                if (!login.password.equals(call.str("oldPassword"))) {
                    return Answer.error(ACCOUNT_PASSWORD_ERROR, "");
                }
                if (call.str("newPassword").isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "password missing");
                }
                login.password = call.str("newPassword");
                return Answer.ok();
            }
        });
    }

    /** Url of the avatar picture a new account gets when it brings none. */
    static String defaultAvatar(ReplacementServer server) {
        return Art.picture(server, "avatar-default", 1, 150, 150);
    }

    static JsonObject idBean(long id) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", id);
        return bean;
    }

    /** UserBean of a user as the login answers and other areas hand it out. */
    public static JsonObject userBean(Accounts.User user) {
        JsonObject bean = new JsonObject();
        bean.addProperty("uid", user.uid);
        bean.addProperty("nickName", user.nickName);
        bean.addProperty("note", "");
        bean.addProperty("icon", user.icon);
        bean.addProperty("gender", user.gender);
        bean.addProperty("signText", "");
        bean.add("pets", new JsonArray());
        bean.addProperty("address", user.address);
        bean.addProperty("cityId", user.cityId);
        bean.addProperty("cityName", "");
        bean.addProperty("relation", 0);
        bean.addProperty("isSpecial", 0);
        bean.addProperty("birthday", 0);
        bean.addProperty("vip", 0);
        bean.addProperty("level", 1);
        bean.addProperty("authUserType", 0);
        bean.addProperty("professionalType", 0);
        bean.addProperty("authExplain", "");
        bean.addProperty("mediaType", 0);
        bean.addProperty("chatPrivacy", 0);
        return bean;
    }

    static JsonObject loginBean(ReplacementServer server, Accounts.User user, Sessions.Session session, String jumpPage) {
        JsonObject bean = new JsonObject();
        bean.addProperty("sessionId", session.id);
        JsonObject userBean = userBean(user);
        userBean.addProperty("professionalType", ProfessionalEndpoints.professionalType(server, user.uid));
        bean.add("user", userBean);
        bean.addProperty("sysTime", System.currentTimeMillis());
        bean.add("urls", server.urls());
        bean.addProperty("isBindPhone", server.accounts().hasPhone(user.uid) ? 1 : 0);
        bean.addProperty("disabled", "");
        bean.addProperty("privacy", People.of(server).profile(user.uid).privacy);
        bean.addProperty("jumpPage", jumpPage);
        bean.addProperty("coin", 0);
        bean.add("petLifes", new JsonArray());
        bean.addProperty("updateUserInfo", user.nickName.isEmpty() ? 1 : 0);
        bean.addProperty("inviteCode", Long.toString(user.uid, 36).toUpperCase());
        return bean;
    }

    /** Disables a user: login answers 4103 with this text. */
    public static void disable(ReplacementServer server, long uid, String text) {
        Accounts.User user = server.accounts().user(uid);
        user.disabledText = text;
        server.sessions().endAll(uid);
    }

}
