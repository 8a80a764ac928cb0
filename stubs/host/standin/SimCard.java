// Stand-in for the NFC transit card (a PBOC-style electronic purse): a simulated card answering the APDUs the app sends.
package standin;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 模拟公交卡：UID、余额（分）、公共信息文件 0015、交易记录（最多 10 条，最新在前）、联机/脱机交易序号。
 * 应答 NFCManager 发出的指令：选择 3F00/1002、读余额、校验 PIN 123456、读 0015、读记录 SFI 18、
 * 圈存初始化、消费初始化、圈存。数据和状态字在同一应答里 (数据 + 9000)，出错只回状态字。
 *
 * 圈存的 MAC 是替身自己的方案（不是任何真卡的算法）：mac() = 以固定测试密钥对各字段做 HMAC-SHA256，取前 4 字节。
 * 卡和 NfcServer 共用这把密钥：
 *   MAC1 = mac(随机数, 联机序号, 旧余额, 金额, "02", 终端号)           圈存初始化应答里，服务器据此核对
 *   MAC2 = mac(随机数, 联机序号, 金额, "02", 终端号, 日期, 时间)        服务器放在圈存指令里，卡据此核对
 *   TAC  = mac("ff", 新余额, 金额, "02", 终端号, 日期, 时间)
 * 圈存指令只在圈存初始化之后被接受，中间只允许读余额；其他任何指令都作废这次初始化。
 *
 * 测试用法：SimCard card = SimCard.insert("a1b2c3d4", 2500, "4430100012345678");
 *          controller.newIntent(card.tapIntent());   // 贴卡
 */
public class SimCard {
    public static final String DEFAULT_UID = "a1b2c3d4";
    public static final String DEFAULT_PUBLISH_NO = "4430100012345678";

    // 指令 (十六进制，小写)
    public static final String SELECT = "00a4000002";
    public static final String GET_BALANCE = "805c000204";
    public static final String VERIFY = "0020000003";
    public static final String READ_PUBLIC = "00b0950000";
    public static final String READ_RECORD = "00b2";
    public static final String INIT_LOAD = "805000020b01";
    public static final String INIT_PURCHASE = "805001020b01";
    public static final String CREDIT_LOAD = "805200000b";

    public static final String TYPE_LOAD = "02";
    public static final String TYPE_PURCHASE = "06";

    private static final int MAX_RECORD = 10;
    private static final byte[] MAC_KEY = "standin-transit-card-test-key".getBytes(StandardCharsets.US_ASCII);
    private static final SecureRandom RANDOM = new SecureRandom();

    /** UID(十六进制小写) → 卡 */
    private static final Map<String, SimCard> CARDS = new ConcurrentHashMap<String, SimCard>();

    public final String uid;
    public int balance;
    public String publicFile;
    public final LinkedList<String> records = new LinkedList<String>();
    public int onlineCounter;
    public int offlineCounter;
    /** 指令前缀(十六进制小写) → 状态字：以该前缀开头的指令一律只回这个状态字，例如 errors.put(GET_BALANCE, "6a82") */
    public final Map<String, String> errors = new HashMap<String, String>();
    /** 卡已拿开：此后的指令都丢失 (TagLostException) */
    public volatile boolean removed;

    private boolean adfSelected;
    private boolean verified;
    /** 未完成的圈存初始化：随机数、联机序号、金额、终端号 */
    private String[] pendingLoad;

    private SimCard(String uid, int balance, String publishNo) {
        this.uid = uid.toLowerCase(Locale.ENGLISH);
        this.balance = balance;
        // 发卡方标识(8) + 应用类型(1) + 版本(1) + 应用序列号(10，后 8 字节为卡号) + 启用日期(4) + 有效日期(4) + 自定义(2)
        this.publicFile = "4430100000000000" + "0101" + "0000" + publishNo + "20200101" + "20301231" + "0000";
    }

    /** 放一张新卡进注册表（同 UID 的旧卡被替换），交易记录为空 */
    public static SimCard insert(String uidHex, int balanceFen, String publishNo) {
        SimCard card = new SimCard(uidHex, balanceFen, publishNo);
        CARDS.put(card.uid, card);
        return card;
    }

    /** 默认卡：卡号 4430100012345678，余额 25.00 元，记录与查询服务器数据里这张卡的充值、消费记录一致 */
    public static SimCard insertDefault() {
        SimCard card = insert(DEFAULT_UID, 2500, DEFAULT_PUBLISH_NO);
        card.addRecord(TYPE_LOAD, 5000, "443010000001", "20240402081533");
        card.addRecord(TYPE_LOAD, 2000, "443010000002", "20240510174205");
        card.addRecord(TYPE_PURCHASE, 200, "443020000003", "20240511090327");
        card.addRecord(TYPE_PURCHASE, 140, "443020000010", "20240511182009");
        card.addRecord(TYPE_PURCHASE, 140, "443020000001", "20240512075841");
        return card;
    }

    public static SimCard get(String uidHex) {
        return CARDS.get(uidHex.toLowerCase(Locale.ENGLISH));
    }

    public static SimCard get(byte[] uid) {
        return get(hex(uid));
    }

    /** 加一条交易记录（作为最新一条，用掉一个联机或脱机交易序号）；类型 02 圈存、06 消费；时间 yyyyMMddHHmmss */
    public void addRecord(String type, int amountFen, String terminal, String dateTime) {
        int serial = TYPE_LOAD.equals(type) ? onlineCounter++ : offlineCounter++;
        // 交易序号(2) + 透支限额(3) + 金额(4) + 类型(1) + 终端号(6) + 日期时间(7)
        records.addFirst(String.format(Locale.ENGLISH, "%04x000000%08x", serial, amountFen)
                + type + terminal.toLowerCase(Locale.ENGLISH) + dateTime);
        while (records.size() > MAX_RECORD) {
            records.removeLast();
        }
    }

    /** 这张卡的 Tag（带 IsoDep），每次贴卡一个新的 */
    public Tag tag() {
        try {
            return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                    .invoke(null, bytes(uid), new int[]{3 /* TagTechnology.ISO_DEP */}, new Bundle[]{new Bundle()}, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 贴卡：前台分发送给 Activity.onNewIntent 的 Intent */
    public Intent tapIntent() {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag())
                .putExtra(NfcAdapter.EXTRA_ID, bytes(uid));
    }

    public synchronized byte[] transceive(byte[] apdu) {
        return bytes(answer(hex(apdu)));
    }

    private String answer(String cmd) {
        for (Map.Entry<String, String> e : errors.entrySet()) {
            if (cmd.startsWith(e.getKey())) {
                pendingLoad = null;
                return e.getValue();
            }
        }
        String[] pending = pendingLoad;
        pendingLoad = null;
        if (cmd.startsWith(SELECT)) {
            String file = cmd.substring(10);
            verified = false;
            if ("3f00".equals(file)) {
                adfSelected = false;
                return "9000";
            }
            if ("1002".equals(file)) {
                adfSelected = true;
                return "9000";
            }
            return "6a82";
        }
        if (cmd.startsWith(VERIFY)) {
            verified = "123456".equals(cmd.substring(10));
            // A wrong PIN here always answers 63c2 and never blocks the card, while on an ISO 7816
            // card the retry count in 63Cx drops with each failed try.
            return verified ? "9000" : "63c2";
        }
        if (!adfSelected) {
            return "6985";
        }
        if (cmd.equals(GET_BALANCE)) {
            pendingLoad = pending;
            return String.format(Locale.ENGLISH, "%08x", balance) + "9000";
        }
        if (cmd.equals(READ_PUBLIC)) {
            return publicFile + "9000";
        }
        if (cmd.startsWith(READ_RECORD) && cmd.length() == 10 && cmd.endsWith("c400")) {
            int n = Integer.parseInt(cmd.substring(4, 6), 16);
            if (n < 1 || n > records.size()) {
                return "6a83";
            }
            return records.get(n - 1) + "9000";
        }
        if (cmd.startsWith(INIT_LOAD) && cmd.length() >= 32) {
            if (!verified) {
                return "6982";
            }
            String amount = cmd.substring(12, 20);
            String terminal = cmd.substring(20, 32);
            String random = hex(randomBytes());
            String counter = String.format(Locale.ENGLISH, "%04x", onlineCounter);
            String oldBalance = String.format(Locale.ENGLISH, "%08x", balance);
            pendingLoad = new String[]{random, counter, amount, terminal};
            // 旧余额(4) + 联机交易序号(2) + 密钥版本(1) + 算法标识(1) + 随机数(4) + MAC1(4)
            return oldBalance + counter + "01" + "00" + random
                    + mac(random, counter, oldBalance, amount, TYPE_LOAD, terminal) + "9000";
        }
        if (cmd.startsWith(INIT_PURCHASE) && cmd.length() >= 32) {
            // 旧余额(4) + 脱机交易序号(2) + 透支限额(3) + 密钥版本(1) + 算法标识(1) + 随机数(4)
            return String.format(Locale.ENGLISH, "%08x%04x", balance, offlineCounter) + "000000" + "01" + "00"
                    + hex(randomBytes()) + "9000";
        }
        if (cmd.startsWith(CREDIT_LOAD) && cmd.length() >= 32) {
            if (pending == null) {
                return "6985";
            }
            String date = cmd.substring(10, 18);
            String time = cmd.substring(18, 24);
            String mac2 = cmd.substring(24, 32);
            String random = pending[0], counter = pending[1], amount = pending[2], terminal = pending[3];
            if (!mac(random, counter, amount, TYPE_LOAD, terminal, date, time).equals(mac2)) {
                return "9302";
            }
            balance += Integer.parseInt(amount, 16);
            addRecord(TYPE_LOAD, Integer.parseInt(amount, 16), terminal, date + time);
            String newBalance = String.format(Locale.ENGLISH, "%08x", balance);
            return mac("ff", newBalance, amount, TYPE_LOAD, terminal, date, time) + "9000";
        }
        return "6d00";
    }

    /** 替身的 MAC：固定测试密钥对各十六进制字段（依次相接）做 HMAC-SHA256，取前 4 字节，十六进制小写 */
    public static String mac(String... hexFields) {
        StringBuilder data = new StringBuilder();
        for (String field : hexFields) {
            data.append(field.toLowerCase(Locale.ENGLISH));
        }
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(MAC_KEY, "HmacSHA256"));
            return hex(hmac.doFinal(bytes(data.toString()))).substring(0, 8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] randomBytes() {
        byte[] b = new byte[4];
        RANDOM.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ENGLISH, "%02x", x & 0xff));
        }
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
