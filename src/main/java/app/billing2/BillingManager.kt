/*
 * Wraps a Google Play BillingClient to connect, load product details and owned purchases, launch
 * purchase flows, and settle purchases by acknowledging or consuming them. After connect or
 * startConnection, onBillingSetupFinished runs queryPurchases and queryAllProducts, which fill
 * subPurchases and products from asynchronous callbacks. launchPurchaseFlow finds details in
 * products or queries them, stores the listener and the details, then opens the flow. c receives
 * the outcome, reports numeric result codes to purchaseListener and passes purchased items to
 * handlePurchase, which settles them and saves a PurchaseRecord. The ProductStore strategy decides
 * which ids are consumed, kept or premium, and several lookups block their caller by polling for
 * callbacks for up to 2 or 5 seconds.
 */
package app.billing2

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import app.store.ProductStore
import app.store.PurchaseListener
import app.subscription.SubscriptionCache
import billing.BillingSetupListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.sysalor.googlepay.data.disk.db.SubscriptionDatabase
import com.google.gson.Gson
import hook.BillingHook
import i.a_2
import i.e_2
import i.l_2
import i.m_2
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.DebugLog
import model.ProductInfo
import model.ProductInfoFactory
import model.PurchaseRecord

/**
 * The instance registers itself as the client's listener, and its c override receives purchase
 * updates.
 */
class BillingManager(private val context: Context) : BillingSetupListener,
    l_2 {
    /**
     * Built eagerly at construction from the application context, so it exists before any
     * connection is started.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener(this)
        .b(1)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .c()
                .b()
                .build()
        )
        .build()


    /**
     * Optional progress callbacks; while null, every hook call is skipped.
     */
    private var hook: BillingHook? = null
    /**
     * Supplies the product cache and decides consumption and ownership; while null,
     * queryAllProducts queries nothing and consumePurchase always acknowledges.
     */
    private var strategy: ProductStore? = null
    /**
     * Replaced by each launchPurchaseFlow call, so later acknowledge or consume results go to the
     * most recently supplied listener.
     */
    private var purchaseListener: PurchaseListener? = null


    /**
     * Details of the product last passed to a flow; c reads its type when ids match and
     * handlePurchase derives the record type code from it.
     */
    private var productDetails: ProductDetails? = null

    /**
     * Written from billing callbacks and coroutines; becomes true only when the second successful
     * purchase query of a round completes.
     */
    @Volatile
    private var ready = false

    /**
     * Last setup response code, 0 until setup finishes at least once; passed to the hook on every
     * launch.
     */
    private var billingResponseCode = 0

    /**
     * Purchased items gathered by queryPurchases and c; callbacks on other threads write it, hence
     * the copy-on-write list.
     */
    private val subPurchases = CopyOnWriteArrayList<Purchase>() // 已购买的商品

    /**
     * Pairs of product type and details filled by queryAllProducts and searched by the lookup
     * methods.
     */
    private val products = CopyOnWriteArrayList<Pair<String, ProductDetails>>()

    private val accountPrefix =
        "jrxc_${Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)}"

    /**
     * 获取订阅数据库
     */
    private fun getDatabase(): SubscriptionDatabase? {
        // Declared nullable, so callers treat a null instance as "no storage".
        return SubscriptionDatabase.getInstance(context.applicationContext)
    }

    /**
     * 获取购买记录缓存
     */
    private fun getSubscriptionCache(): SubscriptionCache? {
        val database = getDatabase()
        // Null when no database is available, which makes handlePurchase skip saving.
        return if (database != null) SubscriptionCache.create(database.subscriptionDao()) else null
    }

    /**
     * 商品类型编码：内购为 1，其余为 2
     */
    private fun getProductTypeCode(details: ProductDetails?): Int {
        // Case-insensitive, so "INAPP" gives 1; null details or a "subs" type gives 2.
        return if (details?.productType?.lowercase(Locale.ROOT) == "inapp") 1 else 2
    }

    /**
     * 获取商品详情
     */
    fun getProductDetails() = productDetails

    /**
     * Must be set before connect for queryAllProducts to request any products.
     */
    fun setStrategy(strategy: ProductStore) {
        this.strategy = strategy
    }

    /**
     * 启动支付流程
     */
    fun launchPurchaseFlow(
        activity: WeakReference<Activity>,
        productId: String,
        productType: String,
        accountId: String = accountPrefix,
        profileId: String = "",
        purchaseListener: PurchaseListener
    ) {
        // Hook calls happen before the lookup, so they fire even when the method later returns
        // without launching.
        hook?.onPurchaseStart()
        hook?.onSetupResult(billingResponseCode)
        // The listener is stored before any early return, so it replaces the previous one even if
        // no flow starts.
        val tempPurchaseListener = purchaseListener
        this.purchaseListener = tempPurchaseListener
        // look up product details
        val productInfo: ProductDetails? = products.firstOrNull {
            // The cache match needs both type and id; on a miss queryProductDetail blocks for up
            // to 2 seconds.
            it.first == productType && it.second.productId == productId
        }?.second ?: queryProductDetail(productId, productType)
        // An unknown product ends the call silently; the listener receives no result.
        if (productInfo == null) return
        // Kept so c can take the purchase type from it when the ids match.
        productDetails = productInfo

        // 准备订阅/内购参数
        val productParams = if (productInfo.productType == "subs") {
            // A subscription flow needs an offer token, so a product without offers is not
            // launched.
            val offers = productInfo.subscriptionOfferDetails
            if (offers == null) {
                return
            }
            // Only the first listed offer is used; with a base plan and a trial offer, whichever
            // comes first in the list wins.
            val offer = offers.firstOrNull() ?: return
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productInfo)
                .setOfferToken(offer.offerToken)
                .build()
        } else {
            // One-time products are launched without an offer token.
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productInfo)
                .build()
        }
        hook?.onLaunchBillingFlow()
        val ac = accountId
        // 发起支付
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams))
            .setObfuscatedAccountId(ac)
            .setObfuscatedProfileId(profileId)
            .build()
        // If the Activity has already been collected, nothing is launched and no callback follows.
        activity.get()?.let { billingClient.launchBillingFlow(it, flowParams) }
    }

    /**
     * 获取 ProductInfo
     */
    fun getProductInfo(productId: String, productType: String): ProductInfo? {
        // Matches by id alone, unlike launchPurchaseFlow; on a miss it blocks up to 2 seconds, and
        // the fetched details are not added to products.
        var p = products.firstOrNull { it.second.productId == productId }?.second
        if (p == null) {
            p = queryProductDetails(
                listOf(Pair(productId, productType))
            ).firstOrNull()
        }
        return p?.let { ProductInfoFactory.from(it) }
    }

    /**
     * 根据 productId 查询产品
     */
    fun findProduct(productId: String): ProductInfo? {
        // Reads only the cache, so it returns null until queryAllProducts has filled products.
        return products.firstOrNull { it.second.productId == productId }?.second?.let {
            ProductInfoFactory.from(it)
        }
    }

    private fun isSubscription(productId: String): Boolean {
        // False for ids missing from the cache, so c treats unknown products as "inapp".
        return findProduct(productId)?.productType == "subs"
    }

    private fun isOwned(productId: String): Boolean {
        // False when no strategy is set.
        return strategy?.isPremium(productId) ?: false
    }

    /**
     * billing result callback
     */
    fun setHook(hook: BillingHook) {
        this.hook = hook
    }

    /**
     * query products purchase info
     */
    fun queryOwnedPurchases(): ArrayList<Pair<String, Purchase?>> {
        // Blocks the caller until both callbacks have run or 5 seconds pass, returning whatever
        // was collected by then.
        val list = ArrayList<Pair<String, Purchase?>>()

        // 查询订阅商品
        val subsParams = m_2.b().b("subs").a()
        // Incremented whether or not a query succeeds, so a failed query still ends the wait.
        var count = 0 // 标识是否查询完成
        billingClient.queryPurchasesAsync(subsParams) { billingResult, purchaseList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchaseList.forEach { purchase ->
                    Log.e("billing", "购买的商品的 sku ${purchase.products[0]}")
                    list.add(Pair("subs", purchase))
                }
            }
            count += 1
        }

        // 查询一次性购买商品
        val inAppParams = m_2.b().b("inapp").a()
        billingClient.queryPurchasesAsync(inAppParams) { billingResult, purchaseList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchaseList.forEach { purchase ->
                    Log.e("billing", "购买的商品的 sku ${purchase.products[0]}")
                    // One-time items the strategy marks as purchased are consumed instead of being
                    // returned.
                    if (strategy?.isPurchased(purchase.products[0]) == true) {
                        consumePurchase(purchase)
                    } else {
                        list.add(Pair("inapp", purchase))
                    }
                }
            }
            count += 1
        }
        // 等待两次查询完成，最多等待 5 秒
        val startTime = System.currentTimeMillis()
        // Polls every 10 ms instead of waiting on a signal.
        while (count < 2 && (System.currentTimeMillis() - startTime) < 5000) {
            SystemClock.sleep(10)
        }
        return list
    }

    /**
     * 查询用户购买记录
     */
    private fun queryPurchases() {
        // Counts only successful callbacks; whichever succeeds first clears subPurchases, and the
        // second sets ready.
        var count = 0
        val subsParams = m_2.b().b("subs").a()
        billingClient.queryPurchasesAsync(subsParams) { billingResult, purchaseList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                count++
                if (count == 1) {
                    subPurchases.clear()
                }
                purchaseList.forEach { purchase ->
                    Log.e(
                        "billing",
                        "购买的商品的 sku ${purchase.products[0]}"
                    )
                    // Only purchased subscriptions are kept and acknowledged; pending ones are
                    // only logged.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        subPurchases.add(purchase)
                        acknowledgePurchase(purchase)
                    }
                    DebugLog.log("billing", "已购买-订阅 :${Gson().toJson(purchase)}")
                }
                // Example: subs returns OK first, giving count 1 and ready false; inapp then gives
                // count 2, ready true, and the hook is told. If either query fails, count stays
                // below 2 and the hook is not called in this round.
                ready = count == 2
                if (ready) {
                    // The first flag is true if any purchase was kept; the second is true if any
                    // kept product is premium per the strategy.
                    val subscribedPurchase = subPurchases.firstOrNull()
                    val purchasedPurchase =
                        subPurchases.firstOrNull { isOwned(it.products[0]) }
                    hook?.onPurchaseStatus(
                        subscribedPurchase != null,
                        purchasedPurchase != null
                    )
                }
            }
        }

        val inAppParams = m_2.b().b("inapp").a()
        billingClient.queryPurchasesAsync(inAppParams) { billingResult, purchaseList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                count++
                if (count == 1) {
                    subPurchases.clear()
                }
                purchaseList.forEach { purchase ->
                    Log.e(
                        "billing",
                        "购买的商品的 sku ${purchase.products[0]}"
                    )
                    // One-time items the strategy marks as subscribed are kept like subscriptions
                    // without being acknowledged here; all others go to consumePurchase, which
                    // consumes or acknowledges.
                    if (strategy?.isSubscribed(purchase.products[0]) == true) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            subPurchases.add(purchase)
                        }
                    } else {
                        consumePurchase(purchase)
                    }
                    DebugLog.log("billing", "已购买-内购 :${Gson().toJson(purchase)}")
                }
                // Same completion rule as the subscription callback; either callback can be the
                // one that reaches 2.
                ready = count == 2
                if (ready) {
                    val subscribedPurchase = subPurchases.firstOrNull()
                    val purchasedPurchase =
                        subPurchases.firstOrNull { isOwned(it.products[0]) }
                    hook?.onPurchaseStatus(
                        subscribedPurchase != null,
                        purchasedPurchase != null
                    )
                }
            }
        }
    }

    /**
     * 确认或消耗购买，并保存购买记录
     */
    private fun handlePurchase(purchase: Purchase, type: String) {
        // Any other type is neither acknowledged nor consumed, but the record is still saved.
        if (type == "subs") {
            acknowledgePurchase(purchase)
        } else if (type == "inapp") {
            consumePurchase(purchase)
        }
        // Saving runs on the Default dispatcher in a scope that is not kept, so it continues
        // independently of this call.
        CoroutineScope(Dispatchers.Default).launch {
            val cache = getSubscriptionCache()
            if (cache != null) {
                val record = PurchaseRecord()
                // A missing order id is stored as an empty string.
                record.orderId = purchase.orderId ?: ""
                record.productId = purchase.products[0]
                record.purchaseTime = purchase.purchaseTime
                record.purchaseToken = purchase.purchaseToken
                // The type code comes from the last launched product, not from this purchase; if
                // the last launch was an inapp product the code is 1.
                record.type = getProductTypeCode(getProductDetails())
                cache.save(record)
            }
        }
    }

    /**
     * 确认交易
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        // Skips purchases that are already acknowledged or not yet purchased, so repeated queries
        // do not acknowledge them again.
        if (!purchase.isAcknowledged && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val params = a_2.b().b(purchase.purchaseToken)
            billingClient.acknowledgePurchase(params.a()) { result ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Reports an active subscription, with the second flag taken from the
                    // strategy.
                    hook?.onPurchaseStatus(true, isOwned(purchase.products[0]))
                    // Code 0 tells the listener that the purchase was settled.
                    purchaseListener?.onResult(0, result.debugMessage, purchase.c())
                }
                DebugLog.log("billing", purchase.purchaseToken)
                DebugLog.log(
                    "billing",
                    "确认交易信息 : responseCode =  ${result.responseCode}message : ${result.debugMessage}"
                )
            }
        }
    }

    /**
     * 消耗内购商品，不可消耗的商品改为确认交易
     */
    private fun consumePurchase(purchase: Purchase) {
        // Pending or unspecified purchases are left untouched.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        val store = strategy
        // Consumed only when the strategy marks the id as purchased; otherwise, including when no
        // strategy is set, it falls through to acknowledgement.
        if (store != null && store.isPurchased(purchase.products[0])) {
            val params = e_2.b().b(purchase.purchaseToken)
            billingClient.consumeAsync(params.a()) { result, _ ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    hook?.onConsumed(purchase)
                    purchaseListener?.onResult(0, result.debugMessage, purchase.c())
                }
                DebugLog.log(
                    "billing",
                    "消耗内购商品 : responseCode =  ${result.responseCode}message : ${result.debugMessage}"
                )
            }
            return
        }
        acknowledgePurchase(purchase)
    }

    /**
     * google purchases update
     */
    override fun c(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        Log.e(
            "billing",
            "响应code :${billingResult.responseCode} \n" +
                    "response msg : ${billingResult.debugMessage}"
        )
        // Branch order matters: ITEM_ALREADY_OWNED gives 5 even without purchases, and any other
        // code with a null or empty list gives 1 before the later branches. So a cancel or
        // unsupported result that arrives with no purchases reports the generic 1.
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                purchaseListener?.onResult(
                    5,
                    billingResult.debugMessage,
                    "failure: the item is already owned."
                )
            }

            purchases.isNullOrEmpty() -> {
                purchaseListener?.onResult(
                    1,
                    billingResult.debugMessage,
                    "failure: MutableList<Purchase> is null"
                )
            }

            // Result code 2 covers both an unsupported feature and a disconnected service.
            billingResult.responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                    || billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                purchaseListener?.onResult(
                    2,
                    billingResult.debugMessage,
                    "failure: feature not supported or service disconnected"
                )
            }

            billingResult.responseCode == BillingClient.BillingResponseCode.OK -> {
                // Pending purchases and ids the strategy marks as consumable are kept out of
                // subPurchases.
                val newPurchase = purchases.filter {
                    it.purchaseState == Purchase.PurchaseState.PURCHASED &&
                            strategy?.isPurchased(it.products[0]) != true
                }
                subPurchases.addAll(newPurchase)
                // The listener gets -2 for every purchase in the update, including pending ones,
                // before the state check below.
                purchases.forEach { purchase ->
                    purchaseListener?.onResult(
                        -2,
                        "pay success and verifying",
                        "verify : start verify purchase"
                    )
                    // The type comes from productDetails when its id matches; otherwise the
                    // products cache decides, defaulting to "inapp".
                    val type = productDetails?.takeIf {
                        it.productId == purchase.products[0]
                    }?.productType ?: if (isSubscription(purchase.products[0])) {
                        "subs"
                    } else {
                        "inapp"
                    }
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        return@forEach
                    }
                    // Settles the purchase and saves its record before the hook hears about it.
                    handlePurchase(purchase, type)
                    val obfuscatedAccountId = purchase.accountIdentifiers?.obfuscatedAccountId
                    // Purchases with no account identifiers, or flows launched with an account id
                    // lacking this prefix, do not reach hook.onPurchased.
                    if (obfuscatedAccountId != null && obfuscatedAccountId.startsWith(accountPrefix)) {
                        hook?.onPurchased(type, purchase)
                    }
                }
            }

            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                purchaseListener?.onResult(
                    1,
                    billingResult.debugMessage,
                    "failure: user canceled"
                )
            }

            else -> {
                purchaseListener?.onResult(
                    1,
                    billingResult.debugMessage,
                    "failure: unKnow error"
                )
            }
        }
    }

    /**
     * 建立连接
     */
    fun connect() {
        // When not ready, the results arrive later in onBillingSetupFinished; when ready, queries
        // rerun without reconnecting.
        if (!billingClient.isReady) {
            launchScoped {
                startConnection()
            }
        } else {
            // ready is reset first so it reflects only this new query round.
            launchScoped {
                ready = false
                queryPurchases()
                queryAllProducts()
            }
        }
    }

    /**
     * 在独立的作用域中执行，结束后取消该作用域
     */
    private fun launchScoped(
        dispatcher: CoroutineDispatcher = Dispatchers.Default,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // Each call gets its own scope, cancelled in finally once the block returns; the billing
        // calls inside only start asynchronous work, so their callbacks still arrive afterwards.
        val scope = CoroutineScope(dispatcher + SupervisorJob())
        return scope.launch {
            try {
                block()
            } finally {
                scope.cancel()
            }
        }
    }

    /**
     * 开始连接
     */
    fun startConnection() {
        // Only starts a connection when the client is not ready; setup completion is reported to
        // onBillingSetupFinished.
        if (!billingClient.isReady) {
            ready = false
            billingClient.startConnection(this)
        }
    }

    /**
     * 连接完成
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Stored whether or not setup succeeded, so the next launch reports this code to the hook.
        billingResponseCode = billingResult.responseCode
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // On success both caches are cleared and refilled; on failure nothing is retried here,
            // and connect must be called again.
            CoroutineScope(Dispatchers.Default).launch {
                subPurchases.clear()
                products.clear()
                queryPurchases()
                queryAllProducts()
            }
        }
    }

    /**
     * 连接断开
     */
    override fun onBillingServiceDisconnected() {
    }

    /**
     * 查询单个产品详情
     */
    private fun queryProductDetail(
        productId: String,
        productType: String
    ): ProductDetails? {
        // A single-product request for the given id and type.
        val pList = ArrayList<QueryProductDetailsParams.Product>()
        pList.add(
            QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                .setProductType(productType).build()
        )
        val productQueryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(pList)
            .build()
        // -999 marks "no callback yet"; any real response code ends the wait.
        var queryResult = -999
        val productDetails = ArrayList<ProductDetails>()
        billingClient.queryProductDetailsAsync(productQueryParams) { result, detailsResult ->
            queryResult = result.responseCode
            productDetails.addAll(detailsResult.productDetailsList)
        }
        // 使用轮询方式等待查询结果，添加超时保护
        val startTime = System.currentTimeMillis()
        // Blocks for up to 2 seconds; on timeout, or when the response carries no details, the
        // result is null.
        while (queryResult == -999 && (System.currentTimeMillis() - startTime) < 2000) {
            // 短暂休眠避免CPU占用过高
            SystemClock.sleep(5)
        }
        return productDetails.firstOrNull()
    }

    /**
     * query products detail
     */
    private fun queryProductDetails(request: List<Pair<String, String>>): List<ProductDetails> {
        // One request entry per (id, type) pair, all sent in one query.
        val pList = ArrayList<QueryProductDetailsParams.Product>()
        request.forEach {
            pList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(it.first)
                    .setProductType(it.second).build()
            )
        }
        val productQueryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(pList)
            .build()
        // Same sentinel and polling as queryProductDetail; on timeout the list may be empty.
        var queryResult = -999
        val productDetails = ArrayList<ProductDetails>()
        billingClient.queryProductDetailsAsync(productQueryParams) { result, detailsResult ->
            queryResult = result.responseCode
            productDetails.addAll(detailsResult.productDetailsList)
        }
        // 使用轮询方式等待查询结果，添加超时保护
        val startTime = System.currentTimeMillis()
        while (queryResult == -999 && (System.currentTimeMillis() - startTime) < 2000) {
            // 短暂休眠避免CPU占用过高
            SystemClock.sleep(5)
        }
        DebugLog.log("billing", "productDetails:${Gson().toJson(productDetails)}")
        return productDetails
    }

    /**
     * query all product
     */
    private fun queryAllProducts() {
        // Counts successful callbacks; the first success clears products, so stale entries are
        // dropped only once some query succeeds.
        var count = 0
        // 查询订阅商品
        val subsProductIds = ConcurrentHashMap<String, String>()
        // Keyed by id, so repeated ids in the cache are requested once; any type other than "subs"
        // is treated as one-time.
        val inAppProductIds = ConcurrentHashMap<String, String>()
        // Each cache value is a pair of id and type; with no strategy or an empty cache, nothing
        // is requested.
        strategy?.getProductCache()?.entries?.forEach { entry ->
            val id = entry.value.first
            val type = entry.value.second
            if (type == "subs") {
                subsProductIds[id] = type
            } else {
                inAppProductIds[id] = type
            }
        }

        val subsPList = arrayListOf<QueryProductDetailsParams.Product>()
        subsProductIds.entries.forEach {
            subsPList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(it.key)
                    .setProductType(it.value).build()
            )
        }

        // The query is skipped entirely when no subscription ids are known.
        val subsProductQueryParams = if (subsPList.isNotEmpty()) {
            QueryProductDetailsParams.newBuilder().setProductList(subsPList).build()
        } else null
        subsProductQueryParams?.let {
            billingClient.queryProductDetailsAsync(it) { result, detailsResult ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    count++
                    if (count == 1) {
                        // Clears only if this callback is the first success, so results from the
                        // other query already added are kept.
                        products.clear()
                    }
                    detailsResult.productDetailsList.forEach {
                        // Stored with the type reported in the returned details, not the requested
                        // type.
                        products.add(Pair(it.productType, it))
                        DebugLog.log(
                            "billing",
                            "商品 Subs id:${it.productId}\n:${
                                Gson().toJson(it.subscriptionOfferDetails?.get(0)?.b())
                            }"
                        )
                    }
                }
            }
        }

        // 查询一次性商品
        val inAppPList = arrayListOf<QueryProductDetailsParams.Product>()
        inAppProductIds.entries.forEach {
            inAppPList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(it.key)
                    .setProductType(it.value).build()
            )
        }
        // The query is skipped entirely when no one-time ids are known.
        val inAppProductQueryParams = if (inAppPList.isNotEmpty()) {
            QueryProductDetailsParams.newBuilder().setProductList(inAppPList).build()
        } else null
        inAppProductQueryParams?.let {
            billingClient.queryProductDetailsAsync(it) { result, detailsResult ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    count++
                    if (count == 1) {
                        // Same clearing rule as the subscription callback, whichever query returns
                        // first.
                        products.clear()
                    }
                    detailsResult.productDetailsList.forEach {
                        products.add(Pair(it.productType, it))
                        DebugLog.log(
                            "billing",
                            "商品 InApp id:${it.productId}\n: ${
                                Gson().toJson(
                                    it.b().toString()
                                )
                            }"
                        )
                    }
                }
            }
        }
    }

    /**
     * Declares no members.
     */
    companion object
}
