package unnamed;

/**
 * Предоставляет данные о полученном согласии пользователя GDPR
 */
public interface PrivacyConsent {

    /**
     * Проверяет, приемлемо ли собирать любые ПД
     * @return true - если разрешено собирать любые ПД
     */
    boolean canCollectPersonalInfo();

    /**
     * Есть ли GDPR согласие пользователя на сбор ПД
     * @return true - GDPR согласие пользователя есть, иначе false
     */
    boolean hasGdprConsent();

    /**
     * Определяет, действует ли правило GDPR для пользователя.
     * @return true - действует, false - не действует, null - неизвестно, действует ли на пользователя GDPR.
     */
    Boolean isGdprApplicable();

    /**
     * Listeners are only told that consent changed. They must read the getters above again to
     * learn the new values.
     */
    void addConsentListener(ConsentListener listener);

    void removeConsentListener(ConsentListener listener);

    /**
     * Reads consent again and tells the listeners when it changed.
     */
    void refresh();

    interface ConsentListener {
        void onConsentChanged();
    }
}
