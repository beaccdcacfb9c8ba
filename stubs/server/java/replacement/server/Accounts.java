package replacement.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Replacement server (not the app's code): users and the ways they log in (phone, e-mail,
 * third-party platforms), the verification codes it issues (sent nowhere; a test reads them
 * with phoneCode/emailCode) and the image codes it asks for after repeated wrong passwords.
 * Passwords are the client's digests, stored and compared as opaque strings.
 */
public class Accounts {
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 7;

    /** Wrong passwords in a row after which a login needs the image code. */
    static final int MAX_WRONG_PASSWORDS = 3;
    /** Codes a phone or address may ask for in CODE_WINDOW. */
    static final int MAX_CODES = 5;
    static final long CODE_WINDOW = 10 * 60 * 1000L;
    static final long CODE_LIFE = 10 * 60 * 1000L;

    public static class User {
        public final long uid;
        public String nickName = "";
        public String icon = "";
        public int gender;
        public int cityId;
        public String address = "";
        public final long createTime;
        /** Non-null when the user is disabled: the text shown on login (4103). */
        public String disabledText;
        public boolean appealing;

        User(long uid) {
            this.uid = uid;
            this.createTime = System.currentTimeMillis();
        }
    }

    /** One way to log in to a user. */
    public static class Login {
        public final long accountId;
        public final long uid;
        public final int type;
        public final String name;
        public String password = "";
        public String thirdName = "";
        /** 1 for the way the user registered with. */
        public int isRegAccount;
        int wrongPasswords;

        Login(long accountId, long uid, int type, String name) {
            this.accountId = accountId;
            this.uid = uid;
            this.type = type;
            this.name = name;
        }
    }

    private static class Code {
        final String code;
        final long issued;

        Code(String code, long issued) {
            this.code = code;
            this.issued = issued;
        }
    }

    private final Map<Long, User> users = new HashMap<Long, User>();
    private final Map<String, Login> logins = new LinkedHashMap<String, Login>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, List<Long>> codeTimes = new HashMap<String, List<Long>>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    /** Above 20000: the client takes uids 1..20000 for system accounts (UserController.isSpecialUser). */
    private long nextUid = 100001;
    private long nextAccountId = 1;

    /** Normal form of a country code: no plus sign, 86 when empty (the client's default). */
    static String country(String countryCode) {
        String cc = countryCode == null ? "" : countryCode.trim();
        if (cc.startsWith("+")) {
            cc = cc.substring(1);
        }
        return cc.isEmpty() ? "86" : cc;
    }

    /** Key of a login way: phone numbers with their country code, addresses in lower case. */
    public static String key(int type, String name, String countryCode) {
        String n = name == null ? "" : name.trim();
        if (type == TYPE_PHONE) {
            return TYPE_PHONE + ":" + country(countryCode) + "-" + n;
        } else if (type == TYPE_EMAIL) {
            return TYPE_EMAIL + ":" + n.toLowerCase(Locale.US);
        }
        return type + ":" + n;
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("[0-9]{5,15}");
    }

    public static boolean isEmail(String address) {
        return address != null && address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    public synchronized Login find(String key) {
        return logins.get(key);
    }

    public synchronized User user(long uid) {
        return users.get(uid);
    }

    public synchronized User newUser() {
        User user = new User(nextUid++);
        users.put(user.uid, user);
        return user;
    }

    public synchronized Login addLogin(String key, long uid, int type, String name) {
        Login login = new Login(nextAccountId++, uid, type, name);
        logins.put(key, login);
        return login;
    }

    public synchronized List<Login> loginsOf(long uid) {
        List<Login> list = new ArrayList<Login>();
        for (Login login : logins.values()) {
            if (login.uid == uid) {
                list.add(login);
            }
        }
        return list;
    }

    public synchronized Login loginById(long uid, long accountId) {
        for (Login login : logins.values()) {
            if (login.uid == uid && login.accountId == accountId) {
                return login;
            }
        }
        return null;
    }

    public synchronized void removeLogin(Login login) {
        Iterator<Map.Entry<String, Login>> it = logins.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == login) {
                it.remove();
            }
        }
    }

    public synchronized boolean hasPhone(long uid) {
        for (Login login : loginsOf(uid)) {
            if (login.type == TYPE_PHONE) {
                return true;
            }
        }
        return false;
    }

    /** Issues a new 4-digit code for key (the client's code fields take four digits); null when too many were asked for lately. */
    public synchronized String issueCode(String key) {
        long now = System.currentTimeMillis();
        List<Long> times = codeTimes.get(key);
        if (times == null) {
            times = new ArrayList<Long>();
            codeTimes.put(key, times);
        }
        Iterator<Long> it = times.iterator();
        while (it.hasNext()) {
            if (now - it.next() > CODE_WINDOW) {
                it.remove();
            }
        }
        if (times.size() >= MAX_CODES) {
            return null;
        }
        times.add(now);
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(key, new Code(code, now));
        return code;
    }

    /** True when code is the live code last issued for key. */
    public synchronized boolean checkCode(String key, String code) {
        Code issued = codes.get(key);
        return issued != null && code != null && issued.code.equals(code.trim())
                && System.currentTimeMillis() - issued.issued <= CODE_LIFE;
    }

    /** Like checkCode, and the code is spent on success. */
    public synchronized boolean useCode(String key, String code) {
        if (checkCode(key, code)) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    /** The live code for key, or null (read by tests in place of an SMS or mail). */
    public synchronized String codeFor(String key) {
        Code issued = codes.get(key);
        return issued == null ? null : issued.code;
    }

    /** Counts a wrong password; true when the login now needs the image code. */
    public synchronized boolean wrongPassword(Login login) {
        login.wrongPasswords++;
        return login.wrongPasswords >= MAX_WRONG_PASSWORDS;
    }

    public synchronized boolean needsCaptcha(Login login) {
        return login.wrongPasswords >= MAX_WRONG_PASSWORDS;
    }

    public synchronized void passwordRight(Login login) {
        login.wrongPasswords = 0;
        captchas.remove(login.name.toLowerCase(Locale.US));
    }

    /** Issues a 4-digit image code for an account name and returns it. */
    public synchronized String issueCaptcha(String account) {
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(account.trim().toLowerCase(Locale.US), code);
        return code;
    }

    public synchronized boolean checkCaptcha(String account, String code) {
        String issued = captchas.get(account.trim().toLowerCase(Locale.US));
        return issued != null && code != null && issued.equals(code.trim());
    }

    public synchronized String captchaFor(String account) {
        return captchas.get(account.trim().toLowerCase(Locale.US));
    }

    /** Base64 PNG of the code's digits, drawn as seven-segment figures (needs no fonts). */
    public static String captchaImage(String code) throws Exception {
        int w = 24 * code.length() + 8;
        BufferedImage image = new BufferedImage(w, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, 40);
        g.setColor(new Color(40, 60, 120));
        // segments a..g of each digit: top, top-right, bottom-right, bottom, bottom-left, top-left, middle
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; i < code.length(); i++) {
            int m = masks[code.charAt(i) - '0'];
            int x = 6 + i * 24;
            int y = 5;
            if ((m & 0x01) != 0) g.fillRect(x + 2, y, 12, 3);
            if ((m & 0x02) != 0) g.fillRect(x + 14, y + 2, 3, 13);
            if ((m & 0x04) != 0) g.fillRect(x + 14, y + 16, 3, 13);
            if ((m & 0x08) != 0) g.fillRect(x + 2, y + 27, 12, 3);
            if ((m & 0x10) != 0) g.fillRect(x, y + 16, 3, 13);
            if ((m & 0x20) != 0) g.fillRect(x, y + 2, 3, 13);
            if ((m & 0x40) != 0) g.fillRect(x + 2, y + 14, 12, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
