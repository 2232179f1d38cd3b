package ru.elretix.droid.shared.system.analysis

/**
 * A singleton, so each event below is one shared instance, built when the object is first touched.
 * Nothing here checks that the first-argument codes are unique, so a copied line must get a new
 * code or two constants will carry the same one.
 */
object AnalysisEvents {

    /**
     * Only the code is given, so the second name, firebase and appMetrica all come from
     * AnalysisEvent's defaults.
     */
    val BUY_BOOK = AnalysisEvent("tt5p5n")
    /**
     * No second name and no appMetrica are passed, so those fall back to AnalysisEvent's
     * defaults. Only the code and firebase are set here.
     */
    val BUY_FREE_BOOK = AnalysisEvent("lcfge7", firebase = "free.book.purchase")
    /**
     * Like BUY_FREE_BOOK, this sets just the code and firebase.
     */
    val FIRST_LAUNCH = AnalysisEvent("a95dud", firebase = "start_first_install")
    /**
     * From here on the second name is positional, with firebase and appMetrica named. Each
     * channel keeps its own spelling, e.g. "signIn" against "user_sign_in" and "login".
     */
    val SIGN_IN = AnalysisEvent("epcsea", "signIn", firebase = "user_sign_in", appMetrica = "login")
    val SIGN_UP = AnalysisEvent("y9xqdc", "signUp", firebase = "user_sign_up", appMetrica = "sign_up")
    val BOOK_CARD_SHOWED = AnalysisEvent("bej1s8", "bookCardShowed", firebase = "view_item", appMetrica = "view_item")
    /**
     * The second name "fb_mobile_search" does not follow the camelCase pattern of its neighbours.
     * It is kept verbatim rather than derived from the constant name.
     */
    val SEARCH = AnalysisEvent("9k36pn", "fb_mobile_search", firebase = "search_query", appMetrica = "search")
    /** ПОКАЗ СТРАНИЦЫ КНИГИ **/
    val PAGE_BOOK_ENTER = AnalysisEvent("kwaegy", "pageBookEnter", firebase = "page_book_enter", appMetrica = "page_book_enter")
    /** СЛУШАТЬ ОБРАЗЕЦ **/
    val BOOK_SAMPLE_PLAY_CLICKED = AnalysisEvent("hb3o86", "pageBookPlaybuttonClick", firebase = "page_book_playbutton_click", appMetrica = "page_book_playbutton_click")
    /** ПРОЛИСТАЛ СТРАНИЦУ КНИГИ ДО КОНЦА **/
    val BOOK_PAGE_SCROLL_FULL = AnalysisEvent("gpqd89", "pageBookScrollFull", firebase = "page_book_scroll_full", appMetrica = "page_book_scroll_full" )
    /** НАЖАЛ НА КНОПКУ ШЕР **/
    val BOOK_SHARE_CLICK = AnalysisEvent("tlgscu", "pageBookSharebuttonClick", firebase = "page_book_sharebutton_click", appMetrica = "page_book_sharebutton_click")
    /** СТРАНИЦА АККАУНТ С МОИХ КНИГ **/
    val ACCOUNT_CLICK_FROM_MY_BOOKS = AnalysisEvent("wureb5", "pageMybooksProfilebuttonClick", firebase = "page_mybooks_profilebutton_click", appMetrica = "page_mybooks_profilebutton_click")
    /** УСПЕШНОЕ ВОССТАНОВЛЕНИЕ **/
    val RECOVERY_SUCCESS = AnalysisEvent("r1e2im", "pageProfileRe\u0441overySuccess", firebase = "page_profile_re\u0441overy_success", appMetrica = "page_profile_re\u0441overy_success" )
    /** ПРОМО-КОД **/
    val APPLY_PROMO = AnalysisEvent("ygmrrm", "pageProfilePromocodeSuccess", firebase = "page_profile_promocode_success", appMetrica = "page_profile_promocode_success" )
    /** РЕКОМЕНДАЦИИ ЛУЧШИЕ КНИГИ **/
    val BEST_BOOK_CLICK = AnalysisEvent("xlr8qk", "pageBestBookClick", firebase = "page_best_book_click", appMetrica = "page_best_book_click")
    /** РЕКОМЕНДАЦИИ категории КНИГ **/
    val CATEGORIES_BOOK_CLICK = AnalysisEvent("qo0vj1", "pageCategoryBookClick", firebase = "page_category_book_click", appMetrica = "page_category_book_click")
    /** РЕКОМЕНДАЦИИ КНИГА ДНЯ **/
    val CATEGORIES_BOOK_OF_DAY_CLICK = AnalysisEvent("watott", "pageCategoryDaybookClick", firebase = "page_category_daybook_click", appMetrica = "page_category_daybook_click")
    /** ПЕРЕХОД АВТОР КНИГИ **/
    val CLICK_TO_AUTHOR = AnalysisEvent("ax9gjl", "pageBookAuthorClick", firebase = "page_book_author_click", appMetrica = "page_book_author_click" )
    /** НАЖАТИЕ НА ЧТЕЦА **/
    val CLICK_TO_READER = AnalysisEvent("ofrevp", "pageBookReaderClick", firebase = "page_book_reader_click", appMetrica = "page_book_reader_click" )
    /** ПЕРЕХОД НА СПИСОК КНИГ ПО ТЕГУ - LIST TAG**/
    val CLICK_TO_TAG = AnalysisEvent("page.book.tag.click", "pageBookTagClick", firebase = "page_book_tag_click", appMetrica = "page_book_tag_click" )
    /** ВХОД НА PRE-PAGE КНИГИ**/
    val BOOK_PREPAGE = AnalysisEvent("p0mq57", "pageBookEnterPrepage", firebase = "page_book_enter_prepage", appMetrica = "page_book_enter_prepage" )
    /** КЛИК  «НРАВИТЬСЯ»**/
    val BOOK_FAVORITE_CLICK = AnalysisEvent("yxfoyx", "pageBookChosenClick", firebase = "page_book_chosen_click", appMetrica = "page_book_chosen_click" )
    /** СТРАНИЦА С ОТЗЫВАМИ — ТО ЕСТЬ НАЖАТЬ НА СЕКЦИЮ ОТЗЫВЫ **/
    val BOOK_REVIEWS_CLICK = AnalysisEvent("xku73i", "pageBookReviewClick", firebase = "page_book_review_click", appMetrica = "page_book_review_click")
    /** КЛИК — НАПИСАТЬ ОТЗЫВ **/
    val BOOK_WRITE_REVIEW = AnalysisEvent("i24zzj", "pageBookTabReviewWritereviewClick", firebase = "pageBookTab_review_writereview_click", appMetrica = "pageBookTab_review_writereview_click" )
    /** ДОБАВЛЕННЫЙ ОТЗЫВ **/
    val BOOK_REVIEW_ADDED = AnalysisEvent("gh1lf6", "pageBookTabReviewWritereviewSuccessClick", firebase = "pageBookTab_review_writereview_success_click", appMetrica = "pageBookTab_review_writereview_success_click" )
    /** ОТПРАВКА ОТЗЫВА **/
    val BOOK_SEND_REVIEW_CLICK = AnalysisEvent("mdpdxc", "pageReviewSendClick", firebase = "page_review_send_click", appMetrica = "page_review_send_click" )
    /** Обновить список отзывов **/
    val BOOK_REFRESH_REVIEW_CLICK = AnalysisEvent("sofn10", "pageReviewRefreshClick", firebase = "page_review_refresh_click", appMetrica = "page_review_refresh_click" )
    /** ИЗБРАННЫЕ КНИГИ.**/
    val FAVORITES_CLICK = AnalysisEvent("4hyb4m", "pageMybooksChosenClick", firebase = "page_mybooks_chosen_click", appMetrica = "page_mybooks_chosen_click" )
    /** ЗАПУСК ПРИЛОЖЕНИЯ **/
    val APP_START = AnalysisEvent("vbh9bf", "appStart", firebase = "app_start", appMetrica = "app_start")
    /** ДЛИТЕЛЬНОСТЬ СЕССИИ 30 **/
    val SESSION_30 = AnalysisEvent("1arkks", "sessionDuration30", firebase = "session_duration30", appMetrica = "session_duration30")
    /** Нажатие на пункт меню Лучшие */
    val MENU_BEST_CLICK = AnalysisEvent("cmvtmz", "menu_best_click", firebase = "menuBestClick", appMetrica = "menu_best_click" )
    /** Нажатие на пункт меню Мои книги */
    val MENU_MYBOOKS_CLICK = AnalysisEvent("ipgtzh", "menu_mybooks_click", firebase = "menuMybooksClick", appMetrica = "menu_mybooks_click" )
    /** Нажатие на пункт меню категорий */
    val MENU_CATEGORIES_CLICK = AnalysisEvent("9zdlz5", "menu_categories_click", firebase = "menuCategoriesClick", appMetrica = "menu_categories_click" )
    /** Нажатие на пункт меню Поиск */
    val MENU_SEARCH_CLICK = AnalysisEvent("ni18qn", "menu_search_click", firebase = "menuSearchClick", appMetrica = "menu_search_click" )
    /** Нажатие на пункт меню коллекций/витрин */
    val MENU_SHOWCASE_CLICK = AnalysisEvent("wflrc6", "menu_showcase_click", firebase = "menuShowcaseClick", appMetrica = "menu_showcase_click" )
    /** Нажатие на кнопку 'СЛУШАТЬ' */
    val BOOK_CARD_PLAY_BUTTON_CLICK = AnalysisEvent("9llzmv", "page_book_listenbutton_click", firebase = "pageBookListenbuttonClick", appMetrica = "page_book_listenbutton_click" )
    /** Нажатие на кнопку перемотки на главу вперед в плеере */
    val PLAYER_CHAPTER_FORWARD = AnalysisEvent("lnaw67", "player_chapterforward_click", firebase = "playerChapterforwardClick", appMetrica = "player_chapterforward_click" )
    /** Нажатие на кнопку перемотки на главу назад в плеере */
    val PLAYER_CHAPTER_BACKWARD = AnalysisEvent("etehvi", "player_chapterbackward_click", firebase = "playerChapterbackwardClick", appMetrica = "player_chapterbackward_click" )
    /** Нажатие на кнопку перемотки вперед на 15 сек */
    val PLAYER_15SEC_FORWARD = AnalysisEvent("vp0re0", "player_15secforward_click", firebase = "player15secforwardClick", appMetrica = "player_15secforward_click" )
    /** Нажатие на кнопку перемотки назад на 15 сек */
    val PLAYER_15SEC_BACKWARD = AnalysisEvent("3tnli1", "player_15secbackward_click", firebase = "player15secbackwardClick", appMetrica = "player_15secbackward_click" )
    /** Нажатие на кнопку 'воспроизвести' */
    val PLAYER_PLAY_CLICK = AnalysisEvent("5foca1", "player_play_click", firebase = "playerPlayClick", appMetrica = "player_play_click" )
    /** Нажатие на кнопку 'пауза' */
    val PLAYER_PAUSE_CLICK = AnalysisEvent("e7vk6j", "player_pause_click", firebase = "playerPauseClick", appMetrica = "player_pause_click" )
    /** Нажатие на кнопку 'сменить скорость' в плеере */
    val PLAYER_SPEED_CLICK = AnalysisEvent("8mtxdj", "player_changespeed_click", firebase = "playerChangespeedClick", appMetrica = "player_changespeed_click" )
    /** Нажатие на кнопку таймера в плеере */
    val PLAYER_TIMER_CLICK = AnalysisEvent("mwoe3l", "player_timer_click", firebase = "playerTimerClick", appMetrica = "player_timer_click" )
    /** Нажатие на таймлайн плеера */
    val PLAYER_TIMELINE_CLICK = AnalysisEvent("4dzjn6", "player_timeline_click", firebase = "playerTimelineClick", appMetrica = "player_timeline_click" )
    /** Нажатие на ссылку 'Все книги' */
    val ALL_BOOKS_CLICK = AnalysisEvent("cqf1ni", "link_allbooks_click", firebase = "linkAllbooksClick", appMetrica = "link_allbooks_click" )
    /** Нажатие на коллекцию('подборку') */
    val SHOWCASE_SET_CLICK = AnalysisEvent("bwnahm", "page_showcase_set_click", firebase = "pageShowcaseSetClick", appMetrica = "page_showcase_set_click" )
    /** Нажатие на книгу в коллекции('подборке') */
    val SHOWCASE_BOOK_CLICK = AnalysisEvent("kax7l3", "page_showcase_book_click", firebase = "pageShowcaseBookClick", appMetrica = "page_showcase_book_click" )
    /** Нажатие на кнопку 'Купить' */
    val BUY_BUTTON_CLICK = AnalysisEvent("raqct4", "buybutton_click", firebase = "buybuttonClick", appMetrica = "buybutton_click" )
    /** Нажатие на кнопку регистрации в окне после покупки */
    val REGISTER_FROM_RECOMMENDATION = AnalysisEvent("l3ffdt", "popup_afterpurchasesignup_click", firebase = "popupAfterpurchasesignupClick", appMetrica = "popup_afterpurchasesignup_click" )
    /** Нажатие на плашку главы с названием в плеере */
    val PLAYER_CHAPTER_CLICK = AnalysisEvent("ei7dv0", "player_chaptername_click", firebase = "playerChapternameClick", appMetrica = "player_chaptername_click" )
    /** Событие покупки книги */
    val GLOBAL_PURCHASE = AnalysisEvent("f43xwe", "book_global_purchase", firebase = "bookGlobalPurchase", appMetrica = "book_global_purchase" )

    ////////////////--- TEXT BOOK ---///////////////////////
    /** ПОКАЗ СТРАНИЦЫ ТЕКСТОВОЙ книги**/
    val PAGE_TEXT_BOOK_ENTER = AnalysisEvent("16htvk", "pageTextBookEnter", firebase = "page_textbook_enter", appMetrica = "page_textbook_enter")
    /** ПРОЛИСТАЛ СТРАНИЦУ ТЕКСТОВОЙ книги ДО КОНЦА**/
    val TEXT_BOOK_PAGE_SCROLL_FULL = AnalysisEvent("psiie6", "pageTextBookScrollFull", firebase = "page_text_book_scroll_full", appMetrica = "page_text_book_scroll_full" )
    /** Нажатие на кнопку "Нравится"(лайк)*/
    val TEXT_BOOK_FAVORITE_CLICK = AnalysisEvent("o18hkv", "pageTextBookChosenClick", firebase = "page_text_book_chosen_click", appMetrica = "page_text_book_chosen_click" )
    /** Нажатие на кнопку 'ЧИТАТЬ' */
    val BOOK_CARD_READ_BUTTON_CLICK = AnalysisEvent("pvk1us", "page_book_ReadButton_click", firebase = "pageBookReadButtonClick", appMetrica = "page_book_ReadButton_click" )
    /** СТРАНИЦА С ОТЗЫВАМИ — ТО ЕСТЬ НАЖАТЬ НА СЕКЦИЮ ОТЗЫВЫ **/
    val TEXT_BOOK_REVIEWS_CLICK = AnalysisEvent("jcc5qb", "pageTextBookReviewClick", firebase = "page_text_book_review_click", appMetrica = "page_text_book_review_click")
    /** НАЖАТИЕ НА КНОПКУ "ПОДЕЛИТЬСЯ"**/
    val TEXT_BOOK_SHARE_CLICK = AnalysisEvent("1y02gp", "pageTextBookSharebuttonClick", firebase = "page_text_book_sharebutton_click", appMetrica = "page_text_book_sharebutton_click" )
    /** Нажатие на кнопку 'Купить' */
    val TEXT_BOOK_BUY_BUTTON_CLICK = AnalysisEvent("qzh0f0", "textbook_buybutton_click", firebase = "textbook_buybuttonClick", appMetrica = "textbook_buybutton_click" )
    /** ПЕРЕХОД НА СТРАНИЦУ АВТОРА**/
    val TEXT_BOOK_CLICK_TO_AUTHOR = AnalysisEvent("japy6v", "pageTextBookAuthorClick", firebase = "page_text_book_author_click", appMetrica = "page_text_book_author_click" )
    /** ПЕРЕХОД НА СПИСОК КНИГ ПО ТЕГУ — TAG**/
    val TEXT_BOOK_CLICK_TO_TAG = AnalysisEvent("w36oda", "pageTextBookTagClick", firebase = "page_text_book_tag_click", appMetrica = "page_text_book_tag_click" )

    ////////////////////////-------- Banner Events
    val DYNAMIC_BANNER_CLICK = AnalysisEvent("sup4bf", "dynBannerClick", firebase = "dyn_banner_click", appMetrica = "dyn_banner_click" )

    /**
     * Kotlin initializes a nested object on its own, independently of AnalysisEvents. Callers
     * write AnalysisEvents.Subscription.X.
     */
    object Subscription {
        // In this group the appMetrica name carries a "page_" prefix that the firebase name
        // lacks. New entries here should follow the same split.
        val SHOWING = AnalysisEvent("e1zzr3", "subscriptionShowed", firebase = "abonement_view", appMetrica = "page_abonement_view")
        // The exception to the "page_" rule: the buy click uses the same string for firebase
        // and appMetrica, as does UnlimitedSubscription.BUY_CLICKED.
        val BUY_CLICKED = AnalysisEvent("yv5jvu", "subscriptionBuyClicked", firebase = "abonement_buybutton_click", appMetrica = "abonement_buybutton_click")
        // Per its names, this counts clicks on the first placeholder position.
        val SHOWCASE_BOOKS_CLICKED = AnalysisEvent("am34sr", "showcaseBooksClick", firebase = "abonement_1placeholder_click" , appMetrica = "page_abonement_1placeholder_click")
        // Per its appMetrica name, this counts clicks on the second or third position, while
        // SHOWCASE_BOOKS_CLICKED covers the first.
        val SELECTION_BOOKS_CLICKED = AnalysisEvent("a91whj", "selectionBooksClick", firebase = "abonement_2or3placebolder_click", appMetrica = "page_abonement_2or3placeholder_click")
        // Shares the second name "Subscribe" with UnlimitedSubscription.PURCHASED, so anything
        // keyed on that name alone sees both purchases as one. The code and the firebase and
        // appMetrica names are what tell them apart.
        val PURCHASED = AnalysisEvent("9xisg0", "Subscribe", firebase = "abonement_purchase", appMetrica = "page_abonement_purchase")
        // The second name and firebase are the same string here. Only appMetrica adds the
        // "page_" prefix.
        val REVENUE = AnalysisEvent("yjw8j1", "abonement_revenue", firebase = "abonement_revenue", appMetrica = "page_abonement_revenue")

    }

    /**
     * Holds the same kinds of event as Subscription (showing, buy click, purchase, revenue), each
     * with its own code and names. PURCHASED is the exception, since it shares its second name
     * with Subscription.PURCHASED.
     */
    object UnlimitedSubscription {
        /**
         * Same "page_" prefix on appMetrica as in Subscription.SHOWING.
         */
        val SHOWING = AnalysisEvent("g49fs8", "all_books_subscription_showed", firebase = "all_books_subscription_view", appMetrica = "page_all_books_subscription_view")
        /**
         * Same second name "Subscribe" as Subscription.PURCHASED. Changing either one makes the
         * two purchases separate under that name as well.
         */
        val PURCHASED = AnalysisEvent("jaghuo", "Subscribe", firebase = "all_books_subscription_purchase", appMetrica = "page_all_books_subscription_purchase")
        /**
         * Follows the REVENUE pattern in Subscription: the second name equals firebase, and
         * appMetrica adds "page_".
         */
        val REVENUE = AnalysisEvent("3hi6j0", "all_books_subscription_revenue", firebase = "all_books_subscription_revenue", appMetrica = "page_all_books_subscription_revenue")
        /**
         * Listed last here but first after SHOWING in Subscription. Order does not matter, because
         * each val is referenced by name.
         */
        val BUY_CLICKED = AnalysisEvent("owvgj3", "all_books_subscription_buy_clicked", firebase = "all_books_subscription_buybutton_click", appMetrica = "all_books_subscription_buybutton_click")
    }
}
