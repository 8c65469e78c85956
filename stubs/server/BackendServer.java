// BackendServer: a stand-in for the operator's web backend (the real *.aspx service can't be had
// here), for local runs and tests. JDK only. Run: java stubs/server/BackendServer.java [port]
// (default 18080, binds 127.0.0.1). Serves /mobile4/<name>.aspx and /offer/<name>.aspx (same
// handlers), /acmetopup.html and a placeholder PNG for every /images/*.png URL it hands out.
// State lives in memory, seeded below at start; OTPs (and "sent" passwords) are printed to the log.
//
// Seeded data
// Users (username / password / PIN / pinsecurity / usertype / balance, balance2 / mobile / parent / package):
//   admin      admin@123    1111 off Administrator      100000.00, 50000.00  9800000001  -       -
//   superadmin superadmin@123 2222 off Super Admin         50000.00, 20000.00  9800000002  admin   -
//   sdist      sdist@123    3333 on  Super Distributor   25000.00, 10000.00  9800000003  admin   1 SD Standard
//   dist       dist@123     4444 on  Distributor         10000.00,  5000.00  9800000004  sdist   2 Dist Standard
//   retailer   retailer@123 1234 on  Retailer             5000.00,  2000.00  9800000005  dist    3 Retail Gold
//   retailer2  retailer2@123 5678 off Retailer             500.00,     0.00  9800000006  dist    3 Retail Gold
//   user       user@123     7777 off User                 1000.00,     0.00  9800000007  dist    4 User Basic
//   apiuser    apiuser@123  8888 on  API User            20000.00,     0.00  9800000008  admin   5 API Standard
//   (EnableGateway yes for admin, superadmin, retailer, user; KycStatus Pending for retailer2, else Approved.)
//   retailer has two past recharges: 1001 Airtel 9812345678 199.00 Success, 1002 Tata Play 3012345678 350.00 Failure.
// Operators (type: code name [autoamount] {consumer number: customer, amount}):
//   Mobile: AT Airtel, JIO Jio, VI Vi, BSNL BSNL.  DTH: ATV Airtel Digital TV, TSKY Tata Play, DTV Dish TV.
//   Postpaid: ATP, JIOP.  Data Card: JIOF, ATDC.  DTH Connection: TSKYN.  Electricity: BESC, TPDDL.
//   Landline: MTNL.  Piped Gas (also asked for as "Gas"): MGL, IGL.  Book A Cylinder: INDANE, HPG.
//   Insurance: LIC, HDFCL.  Credit Card: CC (any card number).  Google Play: GPR (any mobile).
//   Broadband: BSNLL [yes] {2201234567: Ravi Kumar 589.00}, ATL [no] {04023456789: Anita Sharma 999.00},
//              ACT [yes] {100200300: Suresh Patel 1180.00}, TPL [yes] {300400500: Meena Joshi 1450.50},
//              MSEDC [no] {170012345678: Prakash Pawar 760.00}
//   Water: DJB [yes] {1001002001: Kavita Singh 342.00}, BWSSB [no] {2002003002: Arjun Rao 515.00}
//   Cable TV: HATH [yes] {5005005001: Neha Gupta 350.00}, DEN [no] {6006006001: Rahul Verma 299.00}
//   Municipal Tax: PMC [yes] {7007007001: Sanjay Kulkarni 4200.00}, BBMP [no] {8008008001: Lakshmi Iyer 3150.00}
//   FASTag: ICFT [yes] {MH12AB1234: Vikram Shah 500.00}, PTFT [no] {DL01CD5678: Pooja Mehta 300.00}
//   Loan Repayment: BAF [yes] {4004004001: Amit Desai 12500.00}, BAF22 [no] {4004004002: Rohit Jain 8300.00},
//              JHAR [yes] {9009009001: Sunita Devi 1230.00}, HDB [no] {3003003001: Karan Malhotra 6400.00}
//   Bills are only kept for the types above that have a bill screen; payments to them must use a seeded number.
// Picker lists: getcity (TPL) Ahmedabad AHD, Surat SRT, Bhiwandi BHW, Agra AGR; subdivision (JHAR) Ranchi Urban,
//   Dhanbad, Jamshedpur, Bokaro; billingunit (MSEDC) 4637 Pune - Rasta Peth, 4638 Pune - Parvati, 4501 Nashik Urban.
// Packages (id name usertype owner rates: Percentage for Mobile/DTH/Data Card/DTH Connection/Google Play, else Rs):
//   1 SD Standard Super Distributor admin 4/4; 2 Dist Standard Distributor sdist 3.5/3; 3 Retail Gold Retailer dist 3/2;
//   4 User Basic User dist 2/1; 5 API Standard API User admin 3.5/3; 6 Retail Silver Retailer dist 2.5/1.5 (unassigned);
//   7 Retail Direct Retailer admin 3/2 (unassigned). api1 = RechargeHub everywhere.
//   APIs (getapi): 1 RechargeHub, 2 PayFast, 3 BillDesk.
// Money transfer senders (mobile senderid: beneficiaries id name bank IFSC account):
//   9876543210 S1: B1 Ramesh Kumar State Bank of India SBIN0000300 30211122233; B2 Sita Devi HDFC Bank HDFC0000001 50100123456789
//   9123456780 S2: B3 Mohan Lal ICICI Bank ICIC0000011 123401500987.  Any other 10-digit mobile is registered on first getbene.
// IFSC list (getifsc): SBIN0000300 State Bank of India, HDFC0000001 HDFC Bank, ICIC0000011 ICICI Bank, UTIB0000004 Axis Bank,
//   PUNB0015200 Punjab National Bank, BARB0ANDHER Bank of Baroda, KKBK0000958 Kotak Mahindra Bank.
// Company banks (getbanks): 1 State Bank of India 30123456789, 2 HDFC Bank 50100234567890, 3 ICICI Bank 123405001234.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    static class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    static class User {
        String id, username, password, pin, pinsecurity, type, name, email, mobile, parent, packageId, gateway, color, kyc;
        double balance, balance2;
    }

    static class Bill {
        String name, due;
        double amount;
    }

    static class Operator {
        String code, name, type;
        boolean autoamount;
        Map<String, Bill> bills = new LinkedHashMap<>();

        Operator bill(String number, String customer, double amount, int dueInDays) {
            Bill b = new Bill();
            b.name = customer;
            b.amount = amount;
            b.due = LocalDate.now().plusDays(dueInDays).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            bills.put(number, b);
            return this;
        }
    }

    static class Comm {
        double rate;
        String chargetype = "Percentage";
        String[] apis = {"", "", "", "", ""};
    }

    static class Pkg {
        String id, name, usertype, owner;
        Map<String, Comm> comm = new HashMap<>();

        Comm comm(String opcode) { return comm.computeIfAbsent(opcode, k -> new Comm()); }
    }

    static class Recharge {
        String id, user, opname, servicetype, number, operatorid, status, dispute = "False", complaint, date, image;
        double commamt, amount, cost, balance;
    }

    static class Bene {
        String id, name, bank, ifsc, account;
        boolean verified;
    }

    static class Sender {
        String id, mobile;
        List<Bene> benes = new ArrayList<>();
    }

    record Payment(String id, String user, String bank, String mode, String balancetype, double amount, String refno, String message) {}

    static final List<String> TYPES = List.of("Administrator", "Super Admin", "Super Distributor", "Distributor", "Retailer", "User", "API User");
    static final List<String> PERCENT_TYPES = List.of("Mobile", "DTH", "Data Card", "DTH Connection", "Google Play");
    static final String NEWS = "Welcome! Bill payments for Broadband, Water, Cable TV, Municipal Tax, FASTag and Loan Repayment are open.";
    static final String PAGE = "<html><body><h2>Terms of Use</h2><p>Recharges and bill payments are final once the operator confirms them."
            + " Raise a complaint from the recharge history within 7 days for a failed or wrong recharge.</p>"
            + "<h2>Privacy Policy</h2><p>We keep your name, mobile number, e-mail and transactions only to run your account."
            + " We never sell them.</p></body></html>";

    static int port;
    static int seq = 3000;
    static final SecureRandom random = new SecureRandom();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Operator> operators = new LinkedHashMap<>();
    static final Map<String, Pkg> packages = new LinkedHashMap<>();
    static final List<Recharge> recharges = new ArrayList<>();
    static final Map<String, Sender> senders = new LinkedHashMap<>();
    static final Map<String, String> otps = new HashMap<>();
    static final List<Payment> payments = new ArrayList<>();
    static final List<String[]> apis = List.of(new String[]{"1", "RechargeHub"}, new String[]{"2", "PayFast"}, new String[]{"3", "BillDesk"});
    static final List<String[]> ifscs = List.of(new String[]{"1", "State Bank of India", "SBIN0000300"},
            new String[]{"2", "HDFC Bank", "HDFC0000001"}, new String[]{"3", "ICICI Bank", "ICIC0000011"},
            new String[]{"4", "Axis Bank", "UTIB0000004"}, new String[]{"5", "Punjab National Bank", "PUNB0015200"},
            new String[]{"6", "Bank of Baroda", "BARB0ANDHER"}, new String[]{"7", "Kotak Mahindra Bank", "KKBK0000958"});
    static final List<String[]> companyBanks = List.of(new String[]{"1", "State Bank of India", "30123456789"},
            new String[]{"2", "HDFC Bank", "50100234567890"}, new String[]{"3", "ICICI Bank", "123405001234"});
    static final List<String[]> cities = List.of(new String[]{"1", "Ahmedabad", "AHD"}, new String[]{"2", "Surat", "SRT"},
            new String[]{"3", "Bhiwandi", "BHW"}, new String[]{"4", "Agra", "AGR"});
    static final List<String[]> subdivisions = List.of(new String[]{"1", "Ranchi Urban"}, new String[]{"2", "Dhanbad"},
            new String[]{"3", "Jamshedpur"}, new String[]{"4", "Bokaro"});
    static final List<String[]> billingUnits = List.of(new String[]{"1", "Pune - Rasta Peth", "4637"},
            new String[]{"2", "Pune - Parvati", "4638"}, new String[]{"3", "Nashik Urban", "4501"});
    static final Map<String, Function<Map<String, String>, String>> handlers = new HashMap<>();
    static byte[] png;

    public static void main(String[] args) throws IOException {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        seed();
        png = makePng();
        handlers.put("login", BackendServer::login);
        handlers.put("verifyotp", BackendServer::verifyotp);
        handlers.put("getoperator", BackendServer::getoperator);
        handlers.put("billinfo", BackendServer::billinfo);
        handlers.put("billinfodirect", BackendServer::billinfo);
        handlers.put("mobrecharge", BackendServer::mobrecharge);
        handlers.put("rechargehistory", BackendServer::rechargehistory);
        handlers.put("dispute", BackendServer::dispute);
        handlers.put("getcity", q -> { auth(q); return list(cities, r -> row("Id", r[0], "Subdivision", r[1], "Code", r[2])); });
        handlers.put("subdivision", q -> list(subdivisions, r -> row("Id", r[0], "Name", r[1])));
        handlers.put("billingunit", q -> list(billingUnits, r -> row("Id", r[0], "Name", r[1] + " (" + r[2] + ")", "Value", r[2])));
        handlers.put("userlist", BackendServer::userlist);
        handlers.put("sendpwd", BackendServer::sendpwd);
        handlers.put("getusertype", BackendServer::getusertype);
        handlers.put("getpackage", BackendServer::getpackage);
        handlers.put("createpackage", BackendServer::createpackage);
        handlers.put("setcomm", BackendServer::setcomm);
        handlers.put("getapi", BackendServer::getapi);
        handlers.put("getbene", BackendServer::getbene);
        handlers.put("addbene", BackendServer::addbene);
        handlers.put("deletebene", BackendServer::deletebene);
        handlers.put("beneverify", BackendServer::beneverify);
        handlers.put("getifsc", q -> { auth(q); return list(ifscs, r -> row("Id", r[0], "Bank", r[1], "IFSCode", r[2])); });
        handlers.put("getbanks", q -> { auth(q); return list(companyBanks, r -> row("Id", r[0], "Bank", r[1], "AccountNo", r[2])); });
        handlers.put("updatepayment", BackendServer::updatepayment);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::serve); // default executor: one request at a time, so no locking
        server.start();
        System.out.println("BackendServer listening on " + port);
    }

    static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> q = params(rawQuery);
            System.out.println(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery.replaceAll("(Password|PIN)=[^&]*", "$1=***")));
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                q.putAll(params(form));
                System.out.println("  form: " + form.replaceAll("(Password|PIN)=[^&]*", "$1=***"));
            }
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png);
                return;
            }
            if (path.equals("/acmetopup.html")) {
                send(ex, 200, "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Function<Map<String, String>, String> handler = null;
            if ((path.startsWith("/mobile4/") || path.startsWith("/offer/")) && path.endsWith(".aspx")) {
                String name = path.substring(path.indexOf('/', 1) + 1, path.length() - 5).toLowerCase(Locale.ROOT);
                handler = handlers.get(name);
            }
            if (handler == null) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String reply;
            try {
                reply = handler.apply(q);
            } catch (Fail f) {
                reply = failure(f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = failure("Server error: " + e);
            }
            send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- handlers

    static String login(Map<String, String> q) {
        User u = auth(q);
        return data("Success", "Welcome " + u.name,
                "balance", money(u.balance), "balance2", money(u.balance2), "usertype", u.type, "email", u.email,
                "name", u.name, "mobile", u.mobile,
                "f", count(u, "Failure"), "s", count(u, "Success"), "p", count(u, "Pending"), "r", count(u, "Refund"),
                "color", u.color, "news", NEWS, "EnableGateway", u.gateway,
                "MinRet", "100", "MaxRet", "100000", "MinDist", "500", "MaxDist", "500000", "MinSd", "1000", "MaxSd", "1000000",
                "MinAPIUser", "100", "MaxAPIUser", "100000", "MinUser", "10", "MaxUser", "25000",
                "PINStatus", u.pinsecurity, "KycStatus", u.kyc);
    }

    static String verifyotp(Map<String, String> q) {
        String mobile = q.getOrDefault("Mobile", "");
        User u = users.values().stream().filter(x -> x.mobile.equals(mobile)).findFirst()
                .orElseThrow(() -> new Fail("Mobile number " + mobile + " is not registered"));
        if ("no".equals(q.get("verify"))) {
            String otp = String.format("%06d", random.nextInt(1000000));
            otps.put(mobile, otp);
            System.out.println("OTP for " + mobile + " (" + u.username + "): " + otp);
            return data("Success", "OTP sent to " + mobile);
        }
        String otp = otps.get(mobile);
        if (otp == null) throw new Fail("Please request an OTP first");
        if (!otp.equals(q.get("OTP"))) throw new Fail("Invalid OTP");
        otps.remove(mobile);
        return data("Success", "OTP verified");
    }

    static String getoperator(Map<String, String> q) {
        auth(q);
        String type = q.getOrDefault("rechargetype", "");
        String wanted = type.equals("Gas") ? "Piped Gas" : type;
        return list(operators.values().stream().filter(o -> o.type.equals(wanted)).toList(),
                o -> row("Id", o.code, "Name", o.name, "Image", image(o.code)));
    }

    static String billinfo(Map<String, String> q) {
        auth(q);
        Operator o = operator(q.get("operatorcode"));
        if (o.bills.isEmpty()) throw new Fail("Bill fetch is not available for " + o.name);
        String number = q.getOrDefault("number", "").trim();
        Bill b = o.bills.get(number);
        if (b == null) throw new Fail("No bill found for " + number + " with " + o.name);
        List<String> rows = new ArrayList<>();
        rows.add(json("label", "Customer Name", "value", b.name));
        rows.add(json("label", "Consumer Number", "value", number));
        String field1 = q.getOrDefault("field1", "").trim();
        if (!field1.isEmpty()) rows.add(json("label", o.code.equals("BSNLL") ? "Phone Number" : "Payment Mode", "value", field1));
        rows.add(json("label", "Due Date", "value", b.due));
        rows.add(json("label", "Bill Amount", "value", money(b.amount)));
        return data("Success", "{\"data\":[" + String.join(",", rows) + "]}",
                "autoamount", o.autoamount ? "yes" : "no", "amount", money(b.amount));
    }

    static String mobrecharge(Map<String, String> q) {
        User u = auth(q);
        Operator o = operator(q.get("operatorcode"));
        String number = q.getOrDefault("number", "").trim();
        if (number.isEmpty()) throw new Fail("Please enter number");
        if (!o.bills.isEmpty() && !o.bills.containsKey(number)) throw new Fail("Invalid consumer number " + number + " for " + o.name);
        double amount = amount(q.get("amount"));
        // The app says whether it asked for the PIN (FastagRecharge asks for none and sends no pinsecurity).
        if ("on".equals(q.get("pinsecurity")) && !u.pin.equals(q.get("PIN"))) throw new Fail("Invalid PIN");
        double commamt = 0;
        if (u.packageId != null && packages.containsKey(u.packageId)) {
            Comm c = packages.get(u.packageId).comm(o.code);
            commamt = round(c.chargetype.equals("Rs") ? c.rate : amount * c.rate / 100);
        }
        double cost = round(amount - commamt);
        if (cost > u.balance) throw new Fail("Insufficient balance. Your balance is Rs " + money(u.balance));
        u.balance = round(u.balance - cost);
        Recharge r = record(u, o, number, amount, commamt, "Success", LocalDateTime.now());
        return data("Success", "Recharge of Rs " + money(amount) + " to " + number + " (" + o.name + ") successful. Recharge id "
                + r.id + ", balance Rs " + money(u.balance), "rechargestatus", r.status);
    }

    static String rechargehistory(Map<String, String> q) {
        User u = auth(q);
        List<Recharge> mine = new ArrayList<>(recharges.stream().filter(r -> r.user.equals(u.username)).toList());
        java.util.Collections.reverse(mine);
        return list(mine, r -> row("rechargeid", r.id, "user", r.user, "opname", r.opname, "servicetype", r.servicetype,
                "number", r.number, "operatorid", r.operatorid, "commamt", money(r.commamt), "amount", money(r.amount),
                "cost", money(r.cost), "balance", money(r.balance), "status", r.status, "dispute", r.dispute,
                "rechargedate", r.date, "image", r.image));
    }

    static String dispute(Map<String, String> q) {
        User u = auth(q);
        String id = q.getOrDefault("rechargeId", "");
        Recharge r = recharges.stream().filter(x -> x.id.equals(id) && x.user.equals(u.username)).findFirst()
                .orElseThrow(() -> new Fail("Recharge id " + id + " not found"));
        if (r.dispute.equals("True")) throw new Fail("A complaint is already registered for recharge id " + id);
        r.dispute = "True";
        r.complaint = q.getOrDefault("message", "");
        return data("Success", "Complaint registered for recharge id " + id);
    }

    static String userlist(Map<String, String> q) {
        User u = auth(q);
        String type = q.getOrDefault("usertype", "");
        return list(users.values().stream().filter(x -> x.type.equals(type) && isBelow(x, u)).toList(),
                x -> row("creditid", x.id, "username", x.username, "name", x.name, "number", x.mobile,
                        "balance", money(x.balance), "dmr", money(x.balance2)));
    }

    static String sendpwd(Map<String, String> q) {
        User u = auth(q);
        String id = q.getOrDefault("creditid", "");
        User x = users.values().stream().filter(y -> y.id.equals(id) && isBelow(y, u)).findFirst()
                .orElseThrow(() -> new Fail("User not found in your downline"));
        System.out.println("Password of " + x.username + " sent to " + x.email + " and " + x.mobile + ": " + x.password);
        return data("Success", "Password sent to " + x.name + " on " + x.email + " and " + x.mobile);
    }

    static String getusertype(Map<String, String> q) {
        User u = auth(q);
        List<String> types = level(u.type) == 4 ? List.of(u.type) : downTypes(u);
        List<String> items = types.stream().map(t -> json("Type", t)).toList();
        return data("Success", "{\"usertypes\":[" + String.join(",", items) + "]}");
    }

    static String getpackage(Map<String, String> q) {
        User u = auth(q);
        String type = q.getOrDefault("Usertype", "");
        return list(packages.values().stream().filter(p -> p.usertype.equals(type) && (owns(u, p) || p.id.equals(u.packageId))).toList(),
                p -> row("Id", p.id, "Service", p.name));
    }

    static String createpackage(Map<String, String> q) {
        User u = auth(q);
        String command = q.getOrDefault("commandtype", "get");
        String name = q.getOrDefault("packagename", "").trim();
        String type = q.getOrDefault("usertype", "");
        switch (command) {
            case "get":
                return list(packages.values().stream().filter(p -> owns(u, p)).toList(),
                        p -> row("Id", p.id, "Name", p.name, "UserType", p.usertype));
            case "add": {
                checkPackage(u, name, type, null);
                Pkg p = pkg(String.valueOf(++seq), name, type, u.username, 0, 0);
                return data("Success", "Package " + p.name + " created");
            }
            case "edit": {
                Pkg p = ownedPackage(u, q.get("packageid"));
                checkPackage(u, name, type, p);
                p.name = name;
                p.usertype = type;
                return data("Success", "Package " + p.name + " updated");
            }
            case "delete": {
                Pkg p = ownedPackage(u, q.get("packageid"));
                long assigned = users.values().stream().filter(x -> p.id.equals(x.packageId)).count();
                if (assigned > 0) throw new Fail("Package " + p.name + " is assigned to " + assigned + " user(s)");
                packages.remove(p.id);
                return data("Success", "Package " + p.name + " deleted");
            }
            default:
                throw new Fail("Unknown commandtype " + command);
        }
    }

    static String setcomm(Map<String, String> q) {
        User u = auth(q);
        String command = q.getOrDefault("commandtype", "get");
        Pkg p = packages.get(q.getOrDefault("packageid", ""));
        if (p == null || !(owns(u, p) || (command.equals("get") && p.id.equals(u.packageId)))) throw new Fail("Package not found");
        if ((command.equals("getadmin") || command.equals("editadmin")) && level(u.type) > 1) throw new Fail("Only an administrator can do this");
        Pkg mine = packages.get(u.packageId == null ? "" : u.packageId);
        switch (command) {
            case "get": {
                // yourprofit: on the caller's own package, its rate; on a package the caller made, the caller's rate minus it
                boolean made = owns(u, p);
                return list(operators.values(), o -> {
                    Comm c = p.comm(o.code);
                    String profit = !made ? num(c.rate) : mine == null ? "0" : num(round(mine.comm(o.code).rate - c.rate));
                    return row("Id", o.code, "Operator1", o.name, "ServiceName", o.type, "setper", num(c.rate),
                            "Chargetype", c.chargetype, "yourprofit", profit);
                });
            }
            case "getadmin":
                return list(operators.values(), o -> {
                    Comm c = p.comm(o.code);
                    return row("Id", o.code, "Operator1", o.name, "ServiceName", o.type, "setper", num(c.rate),
                            "Chargetype", c.chargetype, "api1", c.apis[0], "api2", c.apis[1], "api3", c.apis[2],
                            "api4", c.apis[3], "api5", c.apis[4]);
                });
            case "edit":
            case "editadmin": {
                Operator o = operator(q.get("operatorid"));
                double rate = number(q.get("percentage"), "Enter a valid commission");
                Comm c = p.comm(o.code);
                String chargetype = command.equals("edit") ? c.chargetype : q.getOrDefault("chargetype", "");
                if (!chargetype.equals("Percentage") && !chargetype.equals("Rs")) throw new Fail("Select Charge Type");
                if (chargetype.equals("Percentage") && rate > 100) throw new Fail("Commission can't be more than 100%");
                if (mine != null && mine != p && mine.comm(o.code).chargetype.equals(chargetype) && rate > mine.comm(o.code).rate) {
                    throw new Fail("Commission can't be more than your own (" + num(mine.comm(o.code).rate) + ")");
                }
                if (command.equals("editadmin")) {
                    String[] names = new String[5];
                    for (int i = 0; i < 5; i++) names[i] = apiName(q.get("api" + (i + 1)));
                    if (names[0].isEmpty()) throw new Fail("Select API 1");
                    c.apis = names;
                }
                c.rate = rate;
                c.chargetype = chargetype;
                return data("Success", "Commission for " + o.name + " in " + p.name + " set to " + num(rate)
                        + (chargetype.equals("Rs") ? " Rs" : "%"));
            }
            default:
                throw new Fail("Unknown commandtype " + command);
        }
    }

    static String getapi(Map<String, String> q) {
        User u = auth(q);
        if (level(u.type) > 1) throw new Fail("Only an administrator can do this");
        List<String> items = apis.stream().map(a -> json("API", a[1], "Id", a[0])).toList();
        return data("Success", "{\"usertypes\":[" + String.join(",", items) + "]}");
    }

    static String getbene(Map<String, String> q) {
        auth(q);
        String mobile = q.getOrDefault("mobile", "").trim();
        if (!mobile.matches("\\d{10}")) throw new Fail("Enter a valid 10 digit mobile number");
        Sender s = senders.get(mobile);
        String message;
        if (s == null) {
            s = sender("S" + (++seq), mobile);
            message = "Sender " + mobile + " registered";
        } else {
            message = s.benes.size() + " beneficiary(s) found";
        }
        return "<NewDataSet>" + data("Success", message, "senderid", s.id)
                + String.join("", s.benes.stream().map(b -> row("Id", b.id, "Name", b.name, "Bank", b.bank, "IFSC", b.ifsc,
                "Account", b.account)).toList()) + "</NewDataSet>";
    }

    static String addbene(Map<String, String> q) {
        auth(q);
        Sender s = senders.get(q.getOrDefault("mobile", ""));
        if (s == null || !s.id.equals(q.get("senderid"))) throw new Fail("Sender not found");
        String name = q.getOrDefault("benename", "").trim();
        String ifsc = q.getOrDefault("beneifsc", "").trim().toUpperCase(Locale.ROOT);
        String account = q.getOrDefault("accountno", "").trim();
        if (name.isEmpty()) throw new Fail("Please enter name");
        String[] bank = ifscs.stream().filter(r -> r[2].equals(ifsc)).findFirst().orElseThrow(() -> new Fail("Invalid IFSC " + ifsc));
        if (!account.matches("\\d{6,18}")) throw new Fail("Invalid account number");
        if (s.benes.stream().anyMatch(b -> b.account.equals(account) && b.ifsc.equals(ifsc))) throw new Fail("Beneficiary already exists");
        bene(s, "B" + (++seq), name, bank[1], ifsc, account);
        return data("Success", "Beneficiary added");
    }

    static String deletebene(Map<String, String> q) {
        auth(q);
        String senderid = q.getOrDefault("senderid", "");
        String beneid = q.getOrDefault("beneid", "");
        Sender s = senders.values().stream().filter(x -> x.id.equals(senderid)).findFirst().orElseThrow(() -> new Fail("Sender not found"));
        if (!s.benes.removeIf(b -> b.id.equals(beneid))) throw new Fail("Beneficiary not found");
        return data("Success", "Beneficiary deleted");
    }

    static String beneverify(Map<String, String> q) {
        auth(q);
        Sender s = senders.get(q.getOrDefault("mobile", ""));
        if (s == null) throw new Fail("Sender not found");
        String account = q.getOrDefault("accountno", "").trim();
        String ifsc = q.getOrDefault("ifsc", "").trim();
        Bene b = s.benes.stream().filter(x -> x.account.equals(account) && x.ifsc.equalsIgnoreCase(ifsc)).findFirst()
                .orElseThrow(() -> new Fail("Beneficiary not found"));
        if (b.verified) return data("Success", "Account " + account + " is already verified. Account holder: " + b.name);
        b.verified = true;
        return data("Success", "Account " + account + " verified at " + b.bank + ". Account holder: " + b.name);
    }

    static String updatepayment(Map<String, String> q) {
        User u = auth(q);
        String bankid = q.getOrDefault("bankid", "");
        String[] bank = companyBanks.stream().filter(r -> r[0].equals(bankid)).findFirst().orElseThrow(() -> new Fail("Please select bank"));
        String mode = q.getOrDefault("mode", "").trim();
        if (mode.isEmpty() || mode.startsWith("-")) throw new Fail("Please select payment mode");
        double amount = amount(q.get("amount"));
        String refno = q.getOrDefault("refno", "").trim();
        if (refno.isEmpty()) throw new Fail("Please enter reference no");
        if (payments.stream().anyMatch(p -> p.refno().equalsIgnoreCase(refno))) throw new Fail("Reference no " + refno + " is already used");
        Payment p = new Payment(String.valueOf(++seq), u.username, bank[1] + " " + bank[2], mode,
                "DMR".equals(q.get("balancetype")) ? "DMR" : "Main", amount, refno, q.getOrDefault("message", ""));
        payments.add(p);
        System.out.println("Payment request " + p);
        return data("Success", "Payment request " + p.id() + " of Rs " + money(amount) + " (" + p.balancetype() + ") sent for approval");
    }

    // ---------------------------------------------------------------- rules

    static User auth(Map<String, String> q) {
        User u = users.get(q.getOrDefault("UserName", ""));
        if (u == null || !u.password.equals(q.get("Password"))) throw new Fail("Invalid username or password");
        return u;
    }

    static Operator operator(String code) {
        Operator o = operators.get(code == null ? "" : code);
        if (o == null) throw new Fail("Invalid operator " + code);
        return o;
    }

    static int level(String type) {
        return switch (type) {
            case "Administrator" -> 0;
            case "Super Admin" -> 1;
            case "Super Distributor" -> 2;
            case "Distributor" -> 3;
            default -> 4;
        };
    }

    static List<String> downTypes(User u) {
        return TYPES.stream().filter(t -> level(t) > level(u.type)).toList();
    }

    static boolean isBelow(User x, User u) {
        for (User p = users.get(x.parent == null ? "" : x.parent); p != null; p = users.get(p.parent == null ? "" : p.parent)) {
            if (p == u) return true;
        }
        return false;
    }

    // Administrator and Super Admin share the packages any of them made.
    static boolean owns(User u, Pkg p) {
        User owner = users.get(p.owner);
        return p.owner.equals(u.username) || (level(u.type) <= 1 && owner != null && level(owner.type) <= 1);
    }

    static Pkg ownedPackage(User u, String id) {
        Pkg p = packages.get(id == null ? "" : id);
        if (p == null || !owns(u, p)) throw new Fail("Package not found");
        return p;
    }

    static void checkPackage(User u, String name, String type, Pkg self) {
        if (name.isEmpty()) throw new Fail("Enter Package Name");
        if (!downTypes(u).contains(type)) throw new Fail("You can't make a package for " + type);
        if (packages.values().stream().anyMatch(p -> p != self && owns(u, p) && p.name.equalsIgnoreCase(name))) {
            throw new Fail("Package " + name + " already exists");
        }
    }

    static String apiName(String id) {
        return apis.stream().filter(a -> a[0].equals(id)).map(a -> a[1]).findFirst().orElse("");
    }

    static String count(User u, String status) {
        return String.valueOf(recharges.stream().filter(r -> r.user.equals(u.username) && r.status.equals(status)).count());
    }

    static Recharge record(User u, Operator o, String number, double amount, double commamt, String status, LocalDateTime when) {
        Recharge r = new Recharge();
        r.id = String.valueOf(recharges.isEmpty() ? 1001 : Integer.parseInt(recharges.get(recharges.size() - 1).id) + 1);
        r.user = u.username;
        r.opname = o.name;
        r.servicetype = o.type;
        r.number = number;
        r.operatorid = status.equals("Success") ? "OP" + (100000 + random.nextInt(900000)) : "";
        r.amount = amount;
        r.commamt = commamt;
        r.cost = round(amount - commamt);
        r.balance = u.balance;
        r.status = status;
        r.date = when.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss"));
        r.image = image(o.code);
        recharges.add(r);
        return r;
    }

    static double amount(String text) {
        double d = number(text, "Please enter a valid amount");
        if (d <= 0) throw new Fail("Please enter a valid amount");
        return d;
    }

    static double number(String text, String error) {
        try {
            double d = Double.parseDouble(text == null ? "" : text.trim());
            if (Double.isNaN(d) || Double.isInfinite(d) || d < 0) throw new Fail(error);
            return round(d);
        } catch (NumberFormatException e) {
            throw new Fail(error);
        }
    }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    static String num(double d) { return java.math.BigDecimal.valueOf(d).stripTrailingZeros().toPlainString(); }

    static String image(String code) { return "http://127.0.0.1:" + port + "/images/" + code.toLowerCase(Locale.ROOT) + ".png"; }

    // ---------------------------------------------------------------- replies

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String tags(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            sb.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
        }
        return sb.toString();
    }

    static String data(String status, String message, String... more) {
        return "<data>" + tags("status", status, "message", message) + tags(more) + "</data>";
    }

    // The bill screens read autoamount and amount before looking at the status, and the sender screen reads senderid.
    static String failure(String message) {
        return data("Failure", message, "autoamount", "no", "amount", "0.00", "senderid", "");
    }

    static String row(String... kv) { return "<Recharge>" + tags(kv) + "</Recharge>"; }

    static <T> String list(Iterable<T> items, Function<T, String> toRow) {
        StringBuilder sb = new StringBuilder("<NewDataSet>");
        for (T item : items) sb.append(toRow.apply(item));
        return sb.append("</NewDataSet>").toString();
    }

    static String json(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append('"').append(kv[i]).append("\":\"").append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            m.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a raw token with a stray '%'
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // A 16x16 one-colour PNG: signature, IHDR, zlib-compressed scanlines, IEND.
    static byte[] makePng() throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int x = 0; x < 16; x++) z.write(new byte[]{(byte) 0x1e, (byte) 0x88, (byte) 0xe5});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- seed

    static User user(String id, String username, String pin, String pinsecurity, String type, double balance, double balance2,
                     String name, String mobile, String parent, String packageId, String gateway, String color, String kyc) {
        User u = new User();
        u.id = id;
        u.username = username;
        u.password = username + "@123";
        u.pin = pin;
        u.pinsecurity = pinsecurity;
        u.type = type;
        u.balance = balance;
        u.balance2 = balance2;
        u.name = name;
        u.email = username + "@example.com";
        u.mobile = mobile;
        u.parent = parent;
        u.packageId = packageId;
        u.gateway = gateway;
        u.color = color;
        u.kyc = kyc;
        users.put(username, u);
        return u;
    }

    static Operator op(String type, String code, String name, boolean autoamount) {
        Operator o = new Operator();
        o.type = type;
        o.code = code;
        o.name = name;
        o.autoamount = autoamount;
        operators.put(code, o);
        return o;
    }

    static Pkg pkg(String id, String name, String usertype, String owner, double percent, double rupees) {
        Pkg p = new Pkg();
        p.id = id;
        p.name = name;
        p.usertype = usertype;
        p.owner = owner;
        for (Operator o : operators.values()) {
            Comm c = p.comm(o.code);
            c.chargetype = PERCENT_TYPES.contains(o.type) ? "Percentage" : "Rs";
            c.rate = PERCENT_TYPES.contains(o.type) ? percent : rupees;
            if (percent > 0) c.apis[0] = "RechargeHub";
        }
        packages.put(id, p);
        return p;
    }

    static Sender sender(String id, String mobile) {
        Sender s = new Sender();
        s.id = id;
        s.mobile = mobile;
        senders.put(mobile, s);
        return s;
    }

    static void bene(Sender s, String id, String name, String bank, String ifsc, String account) {
        Bene b = new Bene();
        b.id = id;
        b.name = name;
        b.bank = bank;
        b.ifsc = ifsc;
        b.account = account;
        s.benes.add(b);
    }

    static void seed() {
        user("101", "admin", "1111", "off", "Administrator", 100000, 50000, "Asha Admin", "9800000001", null, null, "yes", "#3F51B5", "Approved");
        user("102", "superadmin", "2222", "off", "Super Admin", 50000, 20000, "Sunil Super", "9800000002", "admin", null, "yes", "#009688", "Approved");
        user("103", "sdist", "3333", "on", "Super Distributor", 25000, 10000, "Sapna Distributor", "9800000003", "admin", "1", "no", "#795548", "Approved");
        user("104", "dist", "4444", "on", "Distributor", 10000, 5000, "Dinesh Distributor", "9800000004", "sdist", "2", "no", "#607D8B", "Approved");
        user("105", "retailer", "1234", "on", "Retailer", 5000, 2000, "Rakesh Retailer", "9800000005", "dist", "3", "yes", "#E91E63", "Approved");
        user("106", "retailer2", "5678", "off", "Retailer", 500, 0, "Rani Retailer", "9800000006", "dist", "3", "no", "#FF5722", "Pending");
        user("107", "user", "7777", "off", "User", 1000, 0, "Uma User", "9800000007", "dist", "4", "yes", "#4CAF50", "Approved");
        user("108", "apiuser", "8888", "on", "API User", 20000, 0, "Anil Api", "9800000008", "admin", "5", "no", "#9C27B0", "Approved");

        op("Mobile", "AT", "Airtel", false);
        op("Mobile", "JIO", "Jio", false);
        op("Mobile", "VI", "Vi", false);
        op("Mobile", "BSNL", "BSNL", false);
        op("DTH", "ATV", "Airtel Digital TV", false);
        op("DTH", "TSKY", "Tata Play", false);
        op("DTH", "DTV", "Dish TV", false);
        op("Postpaid", "ATP", "Airtel Postpaid", false);
        op("Postpaid", "JIOP", "Jio Postpaid", false);
        op("Data Card", "JIOF", "JioFi", false);
        op("Data Card", "ATDC", "Airtel 4G Data Card", false);
        op("DTH Connection", "TSKYN", "Tata Play New Connection", false);
        op("Electricity", "BESC", "BESCOM", false);
        op("Electricity", "TPDDL", "Tata Power Delhi", false);
        op("Landline", "MTNL", "MTNL Delhi", false);
        // Broadband.java branches on BSNLL, ATL and on the picker codes TPL (getcity) and MSEDC (billingunit).
        op("Broadband", "BSNLL", "BSNL Landline Broadband", true).bill("2201234567", "Ravi Kumar", 589.00, 10);
        op("Broadband", "ATL", "Airtel Broadband", false).bill("04023456789", "Anita Sharma", 999.00, 12);
        op("Broadband", "ACT", "ACT Fibernet", true).bill("100200300", "Suresh Patel", 1180.00, 5);
        op("Broadband", "TPL", "Torrent Power", true).bill("300400500", "Meena Joshi", 1450.50, 8);
        op("Broadband", "MSEDC", "MSEDCL", false).bill("170012345678", "Prakash Pawar", 760.00, 15);
        op("Piped Gas", "MGL", "Mahanagar Gas", false);
        op("Piped Gas", "IGL", "Indraprastha Gas", false);
        op("Book A Cylinder", "INDANE", "Indane Gas", false);
        op("Book A Cylinder", "HPG", "HP Gas", false);
        op("Water", "DJB", "Delhi Jal Board", true).bill("1001002001", "Kavita Singh", 342.00, 9);
        op("Water", "BWSSB", "Bangalore Water Supply", false).bill("2002003002", "Arjun Rao", 515.00, 11);
        op("Cable TV", "HATH", "Hathway Cable", true).bill("5005005001", "Neha Gupta", 350.00, 3);
        op("Cable TV", "DEN", "DEN Networks", false).bill("6006006001", "Rahul Verma", 299.00, 6);
        op("Municipal Tax", "PMC", "Pune Municipal Corporation", true).bill("7007007001", "Sanjay Kulkarni", 4200.00, 30);
        op("Municipal Tax", "BBMP", "BBMP Property Tax", false).bill("8008008001", "Lakshmi Iyer", 3150.00, 25);
        op("FASTag", "ICFT", "ICICI Bank FASTag", true).bill("MH12AB1234", "Vikram Shah", 500.00, 0);
        op("FASTag", "PTFT", "Paytm FASTag", false).bill("DL01CD5678", "Pooja Mehta", 300.00, 0);
        // LoanRepayment.java: BAF has the payment-mode spinner, BAF22 the mode row, JHAR the subdivision picker.
        op("Loan Repayment", "BAF", "Bajaj Finance", true).bill("4004004001", "Amit Desai", 12500.00, 4);
        op("Loan Repayment", "BAF22", "Bajaj Auto Finance", false).bill("4004004002", "Rohit Jain", 8300.00, 6);
        op("Loan Repayment", "JHAR", "Jharkhand Bijli Vitran Nigam", true).bill("9009009001", "Sunita Devi", 1230.00, 7);
        op("Loan Repayment", "HDB", "HDB Financial Services", false).bill("3003003001", "Karan Malhotra", 6400.00, 10);
        op("Insurance", "LIC", "LIC of India", false);
        op("Insurance", "HDFCL", "HDFC Life", false);
        op("Credit Card", "CC", "Credit Card Bill", false);
        op("Google Play", "GPR", "Google Play Recharge", false);

        pkg("1", "SD Standard", "Super Distributor", "admin", 4, 4);
        pkg("2", "Dist Standard", "Distributor", "sdist", 3.5, 3);
        pkg("3", "Retail Gold", "Retailer", "dist", 3, 2);
        pkg("4", "User Basic", "User", "dist", 2, 1);
        pkg("5", "API Standard", "API User", "admin", 3.5, 3);
        pkg("6", "Retail Silver", "Retailer", "dist", 2.5, 1.5);
        pkg("7", "Retail Direct", "Retailer", "admin", 3, 2);

        User retailer = users.get("retailer");
        record(retailer, operators.get("AT"), "9812345678", 199, 5.97, "Success", LocalDateTime.now().minusDays(2));
        record(retailer, operators.get("TSKY"), "3012345678", 350, 0, "Failure", LocalDateTime.now().minusDays(1));

        Sender s1 = sender("S1", "9876543210");
        bene(s1, "B1", "Ramesh Kumar", "State Bank of India", "SBIN0000300", "30211122233");
        bene(s1, "B2", "Sita Devi", "HDFC Bank", "HDFC0000001", "50100123456789");
        bene(sender("S2", "9123456780"), "B3", "Mohan Lal", "ICICI Bank", "ICIC0000011", "123401500987");
    }
}
