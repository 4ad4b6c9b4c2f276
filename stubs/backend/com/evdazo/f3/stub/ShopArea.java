/*
 * Part of the stub backend (see StubBackend): the shop (EComB, /EComB/ashx/...) and the product
 * catalogue (ecomA/...). It keeps products with their properties, banners and consultations, each
 * user's cart, receiving addresses and points, and the orders made from the carts. Users are known
 * by the msisdn the app sends. Points pay for orders at POINTS_PER_YUAN points a yuan.
 */
package com.evdazo.f3.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ShopArea {

    /** Points worth one yuan. */
    public static final int POINTS_PER_YUAN = 100;

    public static final String ECID = "602935";

    /** A product of the shop. Fields may be changed by tests after addProduct. */
    public static class Product {
        public final int id;
        public String name;
        public BigDecimal price;
        public BigDecimal primePrice;
        public String primeLabel = "原价";
        public String salesLabel = "";
        /** 折扣, e.g. 8 for 8折; 0 for none. */
        public int discount;
        /** 积分换购: an order holding it may be paid with points. */
        public boolean jifen;
        /** Freight in yuan; 0 is free. */
        public int freight;
        public String phone = "";
        public String imgUrl = "";
        /** The text of the detail page. */
        public String detail = "";
        public final List<String> banners = new ArrayList<String>();
        /** Property id to name (colour, size...); empty when the product has none. */
        public final Map<Integer, String> properties = new LinkedHashMap<Integer, String>();

        Product(int id, String name, BigDecimal price) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.primePrice = price;
        }

        public Product addProperty(int propertyId, String propertyName) {
            properties.put(propertyId, propertyName);
            return this;
        }

        public Product addBanner(String url) {
            banners.add(url);
            return this;
        }
    }

    /** One line of a cart: a product with the chosen property (0 = none). */
    public static class CartLine {
        public final int productId;
        public final int propertyId;

        public CartLine(int productId, int propertyId) {
            this.productId = productId;
            this.propertyId = propertyId;
        }
    }

    public static class Address {
        public final int id;
        public String name;
        public String mobile;
        public String address;

        Address(int id, String name, String mobile, String address) {
            this.id = id;
            this.name = name;
            this.mobile = mobile;
            this.address = address;
        }
    }

    public static class OrderItem {
        public final int productId;
        public final int propertyId;
        public final String name;
        public final BigDecimal price;
        public final int count;
        public final boolean jifen;

        OrderItem(Product p, int propertyId, int count) {
            this.productId = p.id;
            this.propertyId = propertyId;
            String property = p.properties.get(propertyId);
            this.name = property == null ? p.name : p.name + "（" + property + "）";
            this.price = p.price;
            this.count = count;
            this.jifen = p.jifen;
        }
    }

    public static final String UNPAID = "unpaid";
    /** Paid in full (Alipay, bank card or points). */
    public static final String PAID = "paid";
    /** Cash on delivery: the rest is paid when the goods arrive. */
    public static final String COD = "cod";

    public static class Order {
        public final String id;
        public final String msisdn;
        public final String userId;
        public final List<OrderItem> items = new ArrayList<OrderItem>();
        public int freight;
        public volatile String status = UNPAID;
        /** 1 Alipay, 2 cash on delivery, 3 bank card, 10 points; 0 while unpaid. */
        public volatile int payType;
        /** The money the points paid, and the points spent for it. */
        public BigDecimal pointsDeduction = BigDecimal.ZERO.setScale(2);
        public int pointsSpent;
        /** The receiving address when the order was settled. */
        public Address address;

        Order(String id, String msisdn, String userId) {
            this.id = id;
            this.msisdn = msisdn;
            this.userId = userId;
        }

        public BigDecimal goods() {
            BigDecimal sum = BigDecimal.ZERO.setScale(2);
            for (OrderItem i : items) {
                sum = sum.add(i.price.multiply(BigDecimal.valueOf(i.count)));
            }
            return sum;
        }

        /** Goods and freight. */
        public BigDecimal amount() {
            return goods().add(BigDecimal.valueOf(freight)).setScale(2, RoundingMode.HALF_UP);
        }

        /** What is left after the points. */
        public BigDecimal due() {
            return amount().subtract(pointsDeduction);
        }

        public boolean hasJifenItem() {
            for (OrderItem i : items) {
                if (i.jifen) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class Consultation {
        public final String userName;
        public final String content;
        public volatile String reply;
        public final String addTime;

        Consultation(String userName, String content, String reply) {
            this.userName = userName;
            this.content = content;
            this.reply = reply;
            this.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        }
    }

    /** A category of the catalogue (eca); parentId 0 is a first-level one. */
    public static class Category {
        public final String id;
        public final String name;
        public final int parentId;
        public final int orderNum;
        public final String description;
        public final String iconUrl;

        Category(String id, String name, int parentId, int orderNum, String description, String iconUrl) {
            this.id = id;
            this.name = name;
            this.parentId = parentId;
            this.orderNum = orderNum;
            this.description = description;
            this.iconUrl = iconUrl;
        }
    }

    /** A product of the catalogue (eca), shown from its carousel. */
    public static class CatalogueProduct {
        public final String id;
        public String name;
        public String price;
        public String description;
        public String imageUrl;

        CatalogueProduct(String id, String name, String price, String description, String imageUrl) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.description = description;
            this.imageUrl = imageUrl;
        }
    }

    /** 0: every way of paying; 1: Alipay only; 2: cash on delivery only (the orders' paytype). */
    public volatile int payTypes = 0;
    /** Whether bank-card payment is offered. */
    public volatile boolean bankCard = true;
    /** While set, each search waits for a permit of it before it is answered (first come, first answered if fair). */
    public volatile Semaphore searchGate;

    public final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
    /** msisdn to cart lines, in the order they were added. */
    public final Map<String, List<CartLine>> carts = new LinkedHashMap<String, List<CartLine>>();
    /** msisdn to addresses, the default (last saved) first. */
    public final Map<String, List<Address>> addresses = new LinkedHashMap<String, List<Address>>();
    /** msisdn to points. */
    public final Map<String, Integer> points = new LinkedHashMap<String, Integer>();
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** product id to its consultations, oldest first. */
    public final Map<Integer, List<Consultation>> consultations = new LinkedHashMap<Integer, List<Consultation>>();
    /** eca module type to its categories and to its carousel (image url, product id). */
    public final Map<String, List<Category>> categories = new LinkedHashMap<String, List<Category>>();
    public final Map<String, List<String[]>> carousels = new LinkedHashMap<String, List<String[]>>();
    public final Map<String, CatalogueProduct> catalogue = new LinkedHashMap<String, CatalogueProduct>();

    private int nextAddressId = 1;
    private int nextOrder = 1;

    ShopArea(StubBackend backend) {
        String b = "/EComB/ashx/";
        backend.route(b + "GetProductByID.ashx", r -> productDetail(r));
        backend.route(b + "GetBannerList.ashx", r -> banners(r));
        backend.route(b + "GetAttribute.ashx", r -> attributes(r));
        backend.route(b + "Search.ashx", r -> {
            Semaphore gate = searchGate;
            if (gate != null) {
                gate.acquire();
            }
            return search(r);
        });
        backend.route(b + "GetProductinfoByID.ashx", r -> detailPage(r));
        backend.route(b + "Consultation.ashx", r -> consultation(r));
        backend.route(b + "AddProToCar.ashx", r -> addToCartRoute(r));
        backend.route(b + "GetShoppingCar.ashx", r -> cartRoute(r));
        backend.route(b + "ShoppingCarSubmit.ashx", r -> submit(r));
        backend.route(b + "GetOrder.ashx", r -> orderAmount(r));
        backend.route(b + "GetOrderProductList.ashx", r -> orderProducts(r));
        backend.route(b + "JiFenPay.ashx", r -> jifen(r));
        backend.route(b + "OrderSubmit.ashx", r -> orderSubmit(r));
        backend.route(b + "AddAddress.ashx", r -> address(r));
        backend.route(b + "AlipayTrade.ashx", r -> payPage(r, 1, "支付宝"));
        backend.route("/EComB/Order.html", r -> payPage(r, 3, "银联支付"));
        backend.route("/ecomA/GetCategory", r -> catalogueCategories(r));
        backend.route("/ecomA/GetCarousel", r -> catalogueCarousel(r));
        backend.route("/ecomA/GetProductDetail", r -> catalogueProduct(r));
    }

    // ---------------------------------------------------------------- store API (for tests)

    public synchronized Product addProduct(int id, String name, double price) {
        Product p = new Product(id, name, money(price));
        products.put(id, p);
        return p;
    }

    public synchronized List<CartLine> cart(String msisdn) {
        List<CartLine> cart = carts.get(msisdn);
        if (cart == null) {
            cart = new ArrayList<CartLine>();
            carts.put(msisdn, cart);
        }
        return cart;
    }

    /** Adds a line to a user's cart (once); null when done, else the reason it is refused. */
    public synchronized String addToCart(String msisdn, int productId, int propertyId) {
        Product p = products.get(productId);
        if (p == null) {
            return "该商品不存在";
        }
        if (p.properties.isEmpty() ? propertyId != 0 : !p.properties.containsKey(propertyId)) {
            return "请选择商品属性";
        }
        for (CartLine line : cart(msisdn)) {
            if (line.productId == productId && line.propertyId == propertyId) {
                return null;
            }
        }
        cart(msisdn).add(new CartLine(productId, propertyId));
        return null;
    }

    public synchronized void setPoints(String msisdn, int value) {
        points.put(msisdn, value);
    }

    public synchronized int points(String msisdn) {
        Integer p = points.get(msisdn);
        return p == null ? 0 : p;
    }

    public synchronized List<Address> addresses(String msisdn) {
        List<Address> list = addresses.get(msisdn);
        if (list == null) {
            list = new ArrayList<Address>();
            addresses.put(msisdn, list);
        }
        return list;
    }

    /** Saves a new address as the user's default one. */
    public synchronized Address addAddress(String msisdn, String name, String mobile, String address) {
        Address a = new Address(nextAddressId++, name, mobile, address);
        addresses(msisdn).add(0, a);
        return a;
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized Consultation addConsultation(int productId, String userName, String content, String reply) {
        Consultation c = new Consultation(userName, content, reply);
        List<Consultation> list = consultations.get(productId);
        if (list == null) {
            list = new ArrayList<Consultation>();
            consultations.put(productId, list);
        }
        list.add(c);
        return c;
    }

    public synchronized Category addCategory(int moduleType, String id, String name, int parentId, int orderNum,
            String description, String iconUrl) {
        Category c = new Category(id, name, parentId, orderNum, description, iconUrl);
        List<Category> list = categories.get("" + moduleType);
        if (list == null) {
            list = new ArrayList<Category>();
            categories.put("" + moduleType, list);
        }
        list.add(c);
        return c;
    }

    public synchronized CatalogueProduct addCatalogueProduct(String id, String name, String price, String description,
            String imageUrl) {
        CatalogueProduct p = new CatalogueProduct(id, name, price, description, imageUrl);
        catalogue.put(id, p);
        return p;
    }

    public synchronized void addCarousel(int moduleType, String imageUrl, String productId) {
        List<String[]> list = carousels.get("" + moduleType);
        if (list == null) {
            list = new ArrayList<String[]>();
            carousels.put("" + moduleType, list);
        }
        list.add(new String[] {imageUrl, productId});
    }

    /**
     * Makes an order of the given items (product id, property id, count each) for a user: the
     * prices are the shop's, the freight the largest of the items', and the lines leave the cart.
     */
    public synchronized Order makeOrder(String msisdn, String userId, int[][] items) {
        Order o = new Order(new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", nextOrder++),
                msisdn, userId);
        for (int[] item : items) {
            Product p = products.get(item[0]);
            o.items.add(new OrderItem(p, item[1], item[2]));
            o.freight = Math.max(o.freight, p.freight);
            for (int i = cart(msisdn).size() - 1; i >= 0; i--) {
                CartLine line = cart(msisdn).get(i);
                if (line.productId == item[0] && line.propertyId == item[1]) {
                    cart(msisdn).remove(i);
                }
            }
        }
        orders.put(o.id, o);
        return o;
    }

    /**
     * Pays part or all of an order with the user's points (POINTS_PER_YUAN a yuan, rounded up);
     * null when done, else the reason. An order is paid with points once.
     */
    public synchronized String spendPoints(Order o, BigDecimal money) {
        if (money.signum() <= 0 || money.compareTo(o.due()) > 0) {
            return "抵扣金额不正确";
        }
        int needed = money.multiply(BigDecimal.valueOf(POINTS_PER_YUAN)).setScale(0, RoundingMode.CEILING).intValue();
        int have = points(o.msisdn);
        if (have < needed) {
            return "积分不足";
        }
        points.put(o.msisdn, have - needed);
        o.pointsDeduction = o.pointsDeduction.add(money);
        o.pointsSpent += needed;
        return null;
    }

    // ---------------------------------------------------------------- the shop's routes

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", true);
    }

    private static Reply refuse(String notice) throws Exception {
        return Reply.json(new JSONObject().put("result", false).put("notice", notice));
    }

    static BigDecimal money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
    }

    private JSONObject productJson(Product p) throws Exception {
        return new JSONObject().put("productid", p.id).put("productname", p.name)
                .put("salesprice", p.price.doubleValue()).put("primeprice", p.primePrice.doubleValue())
                .put("primelabel", p.primeLabel).put("saleslabel", p.salesLabel).put("discount", p.discount)
                .put("jifenflag", p.jifen).put("freight", p.freight).put("phone", p.phone).put("imgurl", p.imgUrl);
    }

    private Product product(Request r) {
        return products.get(r.intParam("productid", 0));
    }

    private synchronized Reply productDetail(Request r) throws Exception {
        Product p = product(r);
        if (p == null) {
            return refuse("该商品不存在");
        }
        return Reply.json(ok().put("info", productJson(p)));
    }

    private synchronized Reply banners(Request r) throws Exception {
        Product p = product(r);
        if (p == null) {
            return refuse("该商品不存在");
        }
        JSONArray info = new JSONArray();
        for (String url : p.banners) {
            info.put(new JSONObject().put("carouselurl", url));
        }
        return Reply.json(ok().put("info", info));
    }

    private synchronized Reply attributes(Request r) throws Exception {
        Product p = product(r);
        if (p == null) {
            return refuse("该商品不存在");
        }
        JSONArray properties = new JSONArray();
        for (Map.Entry<Integer, String> e : p.properties.entrySet()) {
            properties.put(new JSONObject().put("propertyid", e.getKey()).put("propertyname", e.getValue()));
        }
        return Reply.json(ok().put("info", productJson(p).put("properties", properties)));
    }

    /** Products whose name holds the word, pagesize a page from pageindex 1. */
    private synchronized Reply search(Request r) throws Exception {
        String word = r.param("s").trim().toLowerCase();
        if (word.isEmpty()) {
            return refuse("请输入搜索内容");
        }
        int size = Math.max(1, r.intParam("pagesize", 6));
        int index = Math.max(1, r.intParam("pageindex", 1));
        List<Product> found = new ArrayList<Product>();
        for (Product p : products.values()) {
            if (p.name.toLowerCase().contains(word)) {
                found.add(p);
            }
        }
        JSONArray info = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(found.size(), index * size); i++) {
            info.put(productJson(found.get(i)));
        }
        return Reply.json(ok().put("info", info).put("hasmore", found.size() > index * size));
    }

    private synchronized Reply detailPage(Request r) throws Exception {
        Product p = product(r);
        String body = p == null ? "<p>该商品不存在</p>"
                : "<h3>" + Reply.escape(p.name) + "</h3><p>" + Reply.escape(p.detail) + "</p>";
        return html("商品详情", body);
    }

    private synchronized Reply consultation(Request r) throws Exception {
        Product p = product(r);
        if (p == null) {
            return refuse("该商品不存在");
        }
        if ("add".equalsIgnoreCase(r.param("action"))) {
            String content = r.param("content").trim();
            if (content.isEmpty()) {
                return refuse("请输入咨询内容");
            }
            String m = r.param("msisdn");
            String user = m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m;
            addConsultation(p.id, user, content, "");
            return Reply.json(ok().put("notice", "咨询已提交，请等待商家回复"));
        }
        JSONArray info = new JSONArray();
        List<Consultation> list = consultations.get(p.id);
        for (int i = 0; list != null && i < list.size(); i++) {
            Consultation c = list.get(i);
            info.put(new JSONObject().put("username", c.userName).put("content", c.content)
                    .put("reply", c.reply == null ? "" : c.reply).put("addtime", c.addTime));
        }
        return Reply.json(ok().put("info", info));
    }

    private synchronized Reply addToCartRoute(Request r) throws Exception {
        String refused = addToCart(r.param("msisdn"), r.intParam("productid", 0), r.intParam("propertyid", 0));
        if (refused != null) {
            return refuse(refused);
        }
        return Reply.json(ok().put("notice", "已成功加入购物车"));
    }

    private synchronized Reply cartRoute(Request r) throws Exception {
        JSONArray info = new JSONArray();
        for (CartLine line : cart(r.param("msisdn"))) {
            Product p = products.get(line.productId);
            if (p != null) {
                String property = p.properties.get(line.propertyId);
                info.put(productJson(p).put("propertyid", line.propertyId)
                        .put("propertyname", property == null ? "" : property));
            }
        }
        return Reply.json(ok().put("info", info));
    }

    /** The cart's (or a buy-now) order: POST body {..., info:[{productid, price, count, propertyid}]}. */
    private synchronized Reply submit(Request r) throws Exception {
        JSONObject body;
        try {
            body = new JSONObject(r.text());
        } catch (Exception e) {
            return refuse("订单数据不正确");
        }
        JSONArray info = body.optJSONArray("info");
        if (info == null || info.length() == 0) {
            return refuse("请选择要购买的商品");
        }
        int[][] items = new int[info.length()][];
        for (int i = 0; i < info.length(); i++) {
            JSONObject item = info.getJSONObject(i);
            Product p = products.get(item.optInt("productid"));
            if (p == null) {
                return refuse("该商品不存在");
            }
            int property = item.optInt("propertyid");
            if (p.properties.isEmpty() ? property != 0 : !p.properties.containsKey(property)) {
                return refuse("请选择商品属性");
            }
            int count = item.optInt("count");
            if (count < 1) {
                return refuse("商品数量不正确");
            }
            items[i] = new int[] {p.id, property, count};
        }
        Order o = makeOrder(r.param("msisdn"), body.optString("userid"), items);
        return Reply.json(ok().put("orderid", o.id).put("notice", "订单提交成功"));
    }

    private Order order(Request r) {
        return orders.get(r.param("orderid"));
    }

    private synchronized Reply orderAmount(Request r) throws Exception {
        Order o = order(r);
        if (o == null) {
            return refuse("订单不存在");
        }
        return Reply.json(ok().put("info", new JSONObject().put("amount", o.amount().toPlainString())
                .put("totalfreight", o.freight)));
    }

    private synchronized Reply orderProducts(Request r) throws Exception {
        Order o = order(r);
        if (o == null) {
            return refuse("订单不存在");
        }
        JSONArray list = new JSONArray();
        for (OrderItem i : o.items) {
            list.put(new JSONObject().put("productname", i.name).put("price", i.price.doubleValue())
                    .put("count", i.count).put("jifenflag", i.jifen));
        }
        // points: 0 not for this order, 1 usable, 2 not usable now (no points)
        int jifenpay = !o.hasJifenItem() ? 0 : points(o.msisdn) > 0 ? 1 : 2;
        return Reply.json(ok().put("info", new JSONObject().put("productlist", list).put("paytype", payTypes)
                .put("yinlianpay", bankCard).put("jifenpay", jifenpay)));
    }

    /** The points the user has and what they can pay of the order; or spending them on it. */
    private synchronized Reply jifen(Request r) throws Exception {
        Order o = order(r);
        if (o == null) {
            return refuse("订单不存在");
        }
        if ("expend_jifen".equalsIgnoreCase(r.param("action"))) {
            if (!o.hasJifenItem()) {
                return refuse("该订单不能使用积分");
            }
            // cash on delivery may still take points off what is paid at the door
            if (PAID.equals(o.status)) {
                return refuse("订单已支付");
            }
            if (o.pointsSpent > 0) {
                return Reply.json(ok().put("notice", "积分已抵扣"));
            }
            BigDecimal money;
            try {
                money = new BigDecimal(r.param("costamount").trim()).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                return refuse("抵扣金额不正确");
            }
            String refused = spendPoints(o, money);
            if (refused != null) {
                return refuse(refused);
            }
            return Reply.json(ok().put("notice", "已使用" + o.pointsSpent + "积分抵扣￥" + money.toPlainString()));
        }
        int have = points(o.msisdn);
        BigDecimal worth = BigDecimal.valueOf(have).divide(BigDecimal.valueOf(POINTS_PER_YUAN), 2, RoundingMode.DOWN);
        BigDecimal deduction = o.hasJifenItem() ? worth.min(o.due()) : BigDecimal.ZERO.setScale(2);
        return Reply.json(ok().put("info", new JSONObject().put("pointnum", "" + have)
                .put("deductionamount", deduction.toPlainString())));
    }

    /** Settles an order: paytype 10 with points (the rest of it), 2 cash on delivery. */
    private synchronized Reply orderSubmit(Request r) throws Exception {
        Order o = order(r);
        if (o == null) {
            return refuse("订单不存在");
        }
        if (!UNPAID.equals(o.status)) {
            return refuse("订单已支付");
        }
        List<Address> list = addresses(o.msisdn);
        if (list.isEmpty()) {
            return refuse("请先填写收货人地址");
        }
        int payType = r.intParam("paytype", 0);
        if (payType == 10) {
            if (!o.hasJifenItem()) {
                return refuse("该订单不能使用积分");
            }
            if (o.due().signum() > 0) {
                String refused = spendPoints(o, o.due());
                if (refused != null) {
                    return refuse(refused);
                }
            }
            o.status = PAID;
        } else if (payType == 2) {
            if (payTypes == 1) {
                return refuse("该订单不支持货到付款");
            }
            o.status = COD;
        } else {
            return refuse("请在支付页面完成支付");
        }
        o.payType = payType;
        o.address = list.get(0);
        return Reply.json(ok().put("notice", "订单提交成功"));
    }

    /** The receiving addresses: action list, add, update (addressid). */
    private synchronized Reply address(Request r) throws Exception {
        String msisdn = r.param("msisdn");
        String action = r.param("action");
        if ("list".equalsIgnoreCase(action)) {
            JSONArray info = new JSONArray();
            for (Address a : addresses(msisdn)) {
                info.put(new JSONObject().put("addressid", a.id).put("username", a.name).put("mobile", a.mobile)
                        .put("address", a.address));
            }
            return Reply.json(ok().put("info", info));
        }
        String name = r.param("username").trim();
        String mobile = r.param("mobile").trim();
        String text = r.param("address").trim();
        if (name.isEmpty() || mobile.isEmpty() || text.isEmpty()) {
            return refuse("请填写完整的收货信息");
        }
        if ("add".equalsIgnoreCase(action)) {
            Address a = addAddress(msisdn, name, mobile, text);
            return Reply.json(ok().put("addressid", a.id).put("notice", "地址已保存"));
        }
        if ("update".equalsIgnoreCase(action)) {
            int id = r.intParam("addressid", 0);
            List<Address> list = addresses(msisdn);
            for (int i = 0; i < list.size(); i++) {
                Address a = list.get(i);
                if (a.id == id) {
                    a.name = name;
                    a.mobile = mobile;
                    a.address = text;
                    list.add(0, list.remove(i));
                    return Reply.json(ok().put("addressid", a.id).put("notice", "地址已保存"));
                }
            }
            return refuse("地址不存在");
        }
        return refuse("未知操作");
    }

    /** The payment web page of an order (Alipay or bank card); its link pays the rest of the order. */
    private synchronized Reply payPage(Request r, int payType, String title) throws Exception {
        Order o = order(r);
        if (o == null) {
            return html(title, "<p>订单不存在</p>");
        }
        // Following this page's own pay link marks the order paid at once and no money moves,
        // unlike a real Alipay payment, which the payer confirms with Alipay itself before the
        // order counts as paid.
        if ("pay".equalsIgnoreCase(r.param("action")) && UNPAID.equals(o.status)) {
            o.status = PAID;
            o.payType = payType;
            o.address = addresses(o.msisdn).isEmpty() ? null : addresses(o.msisdn).get(0);
            return html(title, "<p>付款成功</p><p>订单号：" + o.id + "</p>");
        }
        if (!UNPAID.equals(o.status)) {
            return html(title, "<p>订单已支付</p><p>订单号：" + o.id + "</p>");
        }
        String link = r.path + "?action=pay&orderid=" + o.id;
        return html(title, "<p>订单号：" + o.id + "</p><p>应付：￥" + o.due().toPlainString() + "</p><p><a id=\"pay\" href=\""
                + link + "\">确认付款</a></p>");
    }

    private static Reply html(String title, String body) {
        return Reply.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>");
    }

    // ---------------------------------------------------------------- the catalogue's routes (eca)

    /** A parameter from the query, the form or the JSON body, ignoring case. */
    static String param(Request r, String name) {
        String v = r.param(name, null);
        if (v != null) {
            return v;
        }
        String text = r.text().trim();
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    if (k.equalsIgnoreCase(name)) {
                        return json.optString(k);
                    }
                }
            } catch (Exception e) {
                // not JSON
            }
        }
        return "";
    }

    /** The catalogue's requests carry Md5Verify, the MD5 of their JSON body; a wrong one is refused. */
    static boolean verified(Request r) throws Exception {
        String verify = r.param("Md5Verify", null);
        if (verify == null) {
            return true;
        }
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(r.body);
        StringBuilder hex = new StringBuilder();
        for (byte d : digest) {
            hex.append(String.format("%02x", d & 0xff));
        }
        return hex.toString().equalsIgnoreCase(verify);
    }

    private static Reply refuseCatalogue(String notice) throws Exception {
        return Reply.json(new JSONObject().put("Result", false).put("Notice", notice));
    }

    private synchronized Reply catalogueCategories(Request r) throws Exception {
        if (!verified(r)) {
            return refuseCatalogue("校验失败");
        }
        if (!ECID.equals(param(r, "ECID"))) {
            return refuseCatalogue("unknown EC");
        }
        JSONArray info = new JSONArray();
        boolean hasImage = false;
        List<Category> list = categories.get(param(r, "ModuleType"));
        for (int i = 0; list != null && i < list.size(); i++) {
            Category c = list.get(i);
            hasImage |= c.iconUrl != null && !c.iconUrl.isEmpty();
            info.put(new JSONObject().put("CategoryID", c.id).put("CategoryName", c.name).put("ParentID", c.parentId)
                    .put("OrderNum", c.orderNum).put("Description", c.description)
                    .put("IconUrl", c.iconUrl == null ? "" : c.iconUrl));
        }
        return Reply.json(new JSONObject().put("Result", true).put("HasImage", hasImage).put("Info", info));
    }

    private synchronized Reply catalogueCarousel(Request r) throws Exception {
        if (!verified(r)) {
            return refuseCatalogue("校验失败");
        }
        if (!ECID.equals(param(r, "ECID"))) {
            return refuseCatalogue("unknown EC");
        }
        JSONArray info = new JSONArray();
        List<String[]> list = carousels.get(param(r, "ModuleType"));
        for (int i = 0; list != null && i < list.size(); i++) {
            info.put(new JSONObject().put("CarouselUrl", list.get(i)[0]).put("ProductID", list.get(i)[1]));
        }
        return Reply.json(new JSONObject().put("Result", true).put("Info", info));
    }

    private synchronized Reply catalogueProduct(Request r) throws Exception {
        if (!verified(r)) {
            return refuseCatalogue("校验失败");
        }
        CatalogueProduct p = catalogue.get(param(r, "ProductID"));
        if (p == null) {
            return refuseCatalogue("该商品不存在");
        }
        return Reply.json(new JSONObject().put("Result", true).put("Info", new JSONObject()
                .put("ProductName", p.name).put("Price", p.price).put("Description", p.description)
                .put("ImageUrl", p.imageUrl == null ? "" : p.imageUrl)));
    }
}
