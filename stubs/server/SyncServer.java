package server;

import com.netease.ca.im.Packet;
import com.netease.ca.im.PacketFactory;
import com.netease.ca.im.PropertyGroup;
import com.netease.ca.im.PropertyTable;
import com.netease.ca.util.account.AccountStore;
import com.netease.ca.vcard.Vcard;
import com.netease.ca.vcard.VcardException;
import com.netease.ca.vcard.VcardParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the contact sync server, with a plain stand-in for its sign-in (the accounts and
 * passwords of stubs/server/accounts.txt). It listens on 127.0.0.1 and speaks the packets of the
 * app's im classes. Each account keeps its contacts as vCards under server ids, and a log of every
 * change: a sync key is a position in that log, so a sync gets the changes after its key (up to
 * 200 a reply), and the account can be put back as it was at any time the server handed out.
 */
public final class SyncServer {
    private static final int PAGE = 200;
    private static SyncServer instance;

    /** One change of an account: the contact's card after it, null when it was deleted. */
    private static final class Change {
        final String uid;
        final Vcard card;
        final long time;

        Change(String uid, Vcard card, long time) {
            this.uid = uid;
            this.card = card;
            this.time = time;
        }
    }

    private static final class Account {
        final Map<String, Vcard> live = new LinkedHashMap<String, Vcard>();
        final List<Change> log = new ArrayList<Change>();
        final Map<String, Integer> created = new HashMap<String, Integer>();
    }

    /** What one connection has proven. */
    private static final class Session {
        String email;
        boolean verified;
        boolean loggedIn;
    }

    private final ServerSocket serverSocket;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Set<String> policyKeys = new HashSet<String>();
    private final Set<Long> issuedTimes = new HashSet<Long>();
    private long lastTime;
    private int lastId;
    private boolean dropNextSync;
    private boolean forgetAfterNextSync;
    private boolean mute;

    private SyncServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/server/accounts.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2 && !line.startsWith("#")) {
                passwords.put(fields[0], fields[1]);
            }
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("SyncServer") {
            public void run() {
                accept();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static synchronized SyncServer get() throws IOException {
        if (instance == null) {
            instance = new SyncServer();
        }
        return instance;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void accept() {
        while (true) {
            try {
                final Socket client = serverSocket.accept();
                Thread thread = new Thread("SyncServer client") {
                    public void run() {
                        serve(client);
                    }
                };
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        Session session = new Session();
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
            while (true) {
                Packet request = Packet.readFrom(in);
                Packet reply;
                synchronized (this) {
                    if (dropNextSync && request.getHeader().command == PacketFactory.SYNC) {
                        dropNextSync = false;
                        break;
                    }
                    reply = mute ? null : answer(session, request);
                }
                if (reply == null) {
                    continue;
                }
                reply.getHeader().serial = request.getHeader().serial;
                reply.writeTo(out);
            }
        } catch (IOException | VcardException e) {
            // the client went away, or sent what cannot be read
        }
        try {
            client.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static Packet reply(Packet request, int status) {
        Packet reply = new Packet(2, request.getHeader().command);
        reply.getHeader().statusCode = status;
        return reply;
    }

    /** A server time, later than every one before. */
    private long tick() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        issuedTimes.add(lastTime);
        return lastTime;
    }

    private Account account(String email) {
        Account account = accounts.get(email);
        if (account == null) {
            account = new Account();
            accounts.put(email, account);
        }
        return account;
    }

    private Packet answer(Session session, Packet request) throws IOException, VcardException {
        int command = request.getHeader().command;
        if (command == PacketFactory.HANDSHAKE) {
            String email = request.readString();
            if (!passwords.containsKey(email)) {
                return reply(request, 202);
            }
            session.email = email;
            return reply(request, 200);
        }
        if (command == PacketFactory.VERIFY) {
            String verifier = request.readString();
            if (session.email == null
                    || !AccountStore.getInstance().computeVerifier(passwords.get(session.email)).equals(verifier)) {
                return reply(request, 204);
            }
            session.verified = true;
            return reply(request, 200);
        }
        if (command == PacketFactory.LOGIN) {
            if (!session.verified) {
                return reply(request, 204);
            }
            session.loggedIn = true;
            PropertyTable login = new PropertyTable();
            login.setInt(131073, 30);
            login.setInt(131074, 30);
            login.setInt(131075, 1);
            login.setInt(131076, account(session.email).log.isEmpty() ? 1 : 0);
            return reply(request, 200).writeProperties(login);
        }
        if (!session.loggedIn) {
            return reply(request, 401);
        }
        Account account = account(session.email);
        switch (command) {
        case PacketFactory.COUNT:
            return reply(request, 200).writeInt(account.live.size());
        case PacketFactory.CLEAN: {
            long time = tick();
            for (String uid : new ArrayList<String>(account.live.keySet())) {
                apply(account, uid, null, time);
            }
            return reply(request, 200).writeLong(time);
        }
        case PacketFactory.RECOVER: {
            request.readString();
            long point = request.readLong();
            if (!issuedTimes.contains(point)) {
                return reply(request, 404);
            }
            recover(account, point, tick());
            return reply(request, 200);
        }
        case PacketFactory.INIT: {
            String policyKey = "policy-" + (++lastId);
            policyKeys.add(policyKey);
            return reply(request, 200).writeString(policyKey);
        }
        case PacketFactory.SYNC: {
            Packet reply = sync(account, request);
            if (forgetAfterNextSync) {
                forgetAfterNextSync = false;
                policyKeys.clear();
            }
            return reply;
        }
        default:
            return reply(request, 400);
        }
    }

    private Packet sync(Account account, Packet request) throws IOException, VcardException {
        request.readString();
        request.readString();
        if (!policyKeys.contains(request.readString())) {
            return reply(request, 2000);
        }
        request.readProperties();
        PropertyTable status = request.readProperties();
        int key = Integer.parseInt(status.getString(1));
        boolean merge = status.getString(3) != null;
        String vcards = request.readLongString();

        long time = tick();
        PropertyGroup added = new PropertyGroup();
        if (vcards.length() > 0) {
            for (Iterator it = VcardParser.parse(vcards).getCards().iterator(); it.hasNext();) {
                Vcard card = (Vcard) it.next();
                String op = card.getProperty("X-OP");
                String clientId = card.getProperty("X-CLIENT-ID");
                String uid = card.getProperty("UID");
                stripIds(card);
                if ("Add".equals(op)) {
                    uid = "uid-" + (++lastId);
                    apply(account, uid, card, time);
                    PropertyTable result = new PropertyTable();
                    result.setString(1, uid);
                    result.setInt(2, 1);
                    added.groups.put(clientId, result);
                } else if (uid != null && account.live.containsKey(uid)) {
                    apply(account, uid, "Delete".equals(op) ? null : card, time);
                }
            }
        }

        // the latest change of each contact after the key, in log order
        Map<String, Integer> latest = new LinkedHashMap<String, Integer>();
        for (int i = key; i < account.log.size(); i++) {
            latest.remove(account.log.get(i).uid);
            latest.put(account.log.get(i).uid, i);
        }
        StringBuilder changes = new StringBuilder();
        int newKey = key;
        int count = 0;
        for (Map.Entry<String, Integer> entry : latest.entrySet()) {
            if (count == PAGE) {
                break;
            }
            Change change = account.log.get(entry.getValue());
            if (!merge && change.card == null) {
                continue;
            }
            Vcard card = change.card == null ? new Vcard() : card(change.card.toVcardString());
            card.setProperty("UID", change.uid);
            card.setProperty("X-OP", change.card == null ? "Delete" : account.created.get(change.uid) >= key ? "Add" : "Change");
            changes.append(card.toVcardString());
            newKey = entry.getValue() + 1;
            count++;
        }

        PropertyTable result = new PropertyTable();
        result.setString(1, String.valueOf(newKey));
        result.setInt(2, 1);
        result.setLong(time);
        return reply(request, 200).writeProperties(result).writePropertyGroup(added).writeLongString(changes.toString());
    }

    /** One card of vCard text, without the ids the phone or the server gave it. */
    private static Vcard card(String text) throws VcardException {
        // the parser keeps only cards with an id
        Vcard card = (Vcard) VcardParser.parse(text.replace("BEGIN:VCARD", "BEGIN:VCARD\r\nUID:x")).getCards().iterator().next();
        stripIds(card);
        return card;
    }

    private static void stripIds(Vcard card) {
        for (String id : new String[] {"X-OP", "X-CLIENT-ID", "X-CLIENT-VERSION", "UID"}) {
            card.setProperty(id, null);
        }
    }

    private static void apply(Account account, String uid, Vcard card, long time) {
        if (!account.created.containsKey(uid)) {
            account.created.put(uid, account.log.size());
        }
        account.log.add(new Change(uid, card, time));
        if (card == null) {
            account.live.remove(uid);
        } else {
            account.live.put(uid, card);
        }
    }

    /** Puts every contact back as it was before the time point, as new changes. */
    private static void recover(Account account, long point, long time) {
        Map<String, Vcard> then = new HashMap<String, Vcard>();
        for (Change change : account.log) {
            if (change.time < point) {
                then.put(change.uid, change.card);
            }
        }
        Set<String> uids = new HashSet<String>(then.keySet());
        uids.addAll(account.live.keySet());
        for (String uid : uids) {
            if (then.get(uid) != account.live.get(uid)) {
                apply(account, uid, then.get(uid), time);
            }
        }
    }

    /** A server with no contacts and no policy keys, for the next test. */
    public synchronized void reset() {
        accounts.clear();
        policyKeys.clear();
        mute = false;
        dropNextSync = false;
        forgetAfterNextSync = false;
    }

    /** For tests: the account's contacts as vCards by server id. */
    public synchronized Map<String, String> contacts(String email) {
        Map<String, String> cards = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Vcard> entry : account(email).live.entrySet()) {
            cards.put(entry.getKey(), entry.getValue().toVcardString());
        }
        return cards;
    }

    /** For tests: a change made on the server by another device; a null card deletes. */
    public synchronized String edit(String email, String uid, String vcard) throws VcardException {
        String id = uid == null ? "uid-" + (++lastId) : uid;
        apply(account(email), id, vcard == null ? null : card(vcard), tick());
        return id;
    }

    /** For tests: the server forgets every policy key, as after its restart. */
    public synchronized void forgetPolicyKeys() {
        policyKeys.clear();
    }

    /** For tests: the server forgets every policy key once it has answered the next sync request. */
    public synchronized void forgetPolicyKeysAfterNextSync() {
        forgetAfterNextSync = true;
    }

    /** For tests: requests are read and left unanswered while muted. */
    public synchronized void mute(boolean mute) {
        this.mute = mute;
    }

    /** For tests: the connection that sends the next sync request is dropped instead of answered. */
    public synchronized void dropNextSync() {
        dropNextSync = true;
    }
}
