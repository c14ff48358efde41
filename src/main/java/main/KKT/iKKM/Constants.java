/*
 * Holds the fixed texts this iKKM code shows or matches against. A set of string constants carries
 * general failure messages, and ERROR_MAP turns short hyphenated error keys into Russian
 * descriptions. Many of those descriptions begin with a negative numeric code, but not all of them
 * do. The class only holds static data and cannot be instantiated.
 */
package main.KKT.iKKM;

import java.util.HashMap;
import java.util.Map;

public final class Constants{

    /**
     * The private constructor throws AssertionError, so even a reflective call cannot create an
     * instance of this holder.
     */
    private Constants(){
        throw new AssertionError();
    }

   /**
    * These are fixed user-facing messages for general failures: init, connection, a missing
    * device, unfinished payment, JSON parsing, a failed POST request and null document fields.
    */
   public static final String CANT_INIT_IKKM="Невозможно инициализировать IKKM";
   public static final String FAILED_TO_CONNECT_TO_IKKM="Невозможно подключиться к ikkm по заданному ip";
   public static final String IKKM_NOT_FOUND="ikkm не найден. Не включен режим ФР";
   public static final String PAY_DIDNT_COMPLETE="Оплата не была произведена";
   public static final String ERROR_ANSWER="Error answer";
   public static final String JSON_PARSE_ERROR="Ошибка в парсинге JSON. Возможно неправильное тело сообщения.";
   public static final String IOEXCEPTION="Пробема в POST запросе";
   public static final String NO_DATA_WERE_GIVEN="В переданных на регистрацию в полях DOCs была ошибка и было выброшенно NullPointerException";

    /**
     * The map is keyed by error key strings. Because it is a HashMap, get with a key not listed
     * below returns null, so callers need their own fallback, for example the "unknown-error"
     * entry.
     */
    public static final Map<String, String> ERROR_MAP = new HashMap<>();
    static {
        ERROR_MAP.put("incorrect-web-api-key", "-1 Не верный web-api ключ");
        ERROR_MAP.put("old-web-api-key", "web-api ключ устарел");
        ERROR_MAP.put("ikkm-is-blocked", "-100 ОФД заблокировал iKKM");
        ERROR_MAP.put("check-external-printer", "-6 Нет связи с внешним принтером");
        ERROR_MAP.put("check-printer-or-batt", "-6 Нет бумаги или низкий заряд батареи");
        // Several keys share one description. For example, the four "-param-error" keys for sale,
        // buy and their returns all map to the same "-9" text, so the original key cannot be
        // recovered from the message.
        ERROR_MAP.put("sale-param-error", "-9 Ошибка передачи параметра");
        ERROR_MAP.put("buy-param-error", "-9 Ошибка передачи параметра");
        ERROR_MAP.put("saleRet-param-error", "-9 Ошибка передачи параметра");
        ERROR_MAP.put("buyRet-param-error", "-9 Ошибка передачи параметра");
        ERROR_MAP.put("check-all-params", "-7 Проверьте все параметры");
        ERROR_MAP.put("payment-params-missed", "-7 Параметры оплаты отсутствуют");
        ERROR_MAP.put("cache-param-error", "-7 Ошибка передачи параметра");
        ERROR_MAP.put("bank-param-error", "-7 Ошибка передачи параметра");
        ERROR_MAP.put("tara-param-error", "-7 Ошибка передачи параметра");
        ERROR_MAP.put("credit-param-error", "-7 Ошибка передачи параметра");
        ERROR_MAP.put("cache-not-in-range", "-7 Параметр за пределами значений");
        ERROR_MAP.put("bank-not-in-range", "-7 Параметр за пределами значений");
        ERROR_MAP.put("tara-not-in-range", "-7 Параметр за пределами значений");
        ERROR_MAP.put("credit-not-in-range", "-7 Параметр за пределами значений");
        ERROR_MAP.put("sale-lq-one", "-7 Значение меньше 1");
        ERROR_MAP.put("sale-hq-20mil", "-7 Значение больше 20000000");
        ERROR_MAP.put("cash-lq-sale", "-10 Наличность меньше суммы чека");
        ERROR_MAP.put("bank-hq-sale", "-10 Оплата по банку должна быть равна сумме продажи");
        ERROR_MAP.put("tara-hq-sale", "-10 Оплата тарой больше суммы продажи");
        ERROR_MAP.put("credit-hq-sale", "-10 Оплата в кредит больше суммы продажи");
        ERROR_MAP.put("bank-tara-credit-hq-sale", "-13 Оплата безналом больше чем сумма чека");
        ERROR_MAP.put("no-cache-hq-sale", "-13 Чек оплачен безналом, наличность запрещена");
        ERROR_MAP.put("no-mixed-payment-allowed", "-13 Смешанный вид оплаты выключен в настройках");
        ERROR_MAP.put("change-not-allowed", "-13 Сдача запрещена в данной операции");
        ERROR_MAP.put("tax-invlid-num", "-14 Неправильный код налога");
        ERROR_MAP.put("tax-not-found", "-14 Код налога не найден");
        ERROR_MAP.put("cash-lq-tax", "-12 Сумма чека (с налогом) больше принятой оплаты");
        ERROR_MAP.put("no-cash-in-pos", "-15 Нет наличности в кассе");
        ERROR_MAP.put("internal-error", "-99 Внутренняя ошибка кассы (повреждена БД)");
        ERROR_MAP.put("wrong-cashier", "-11 Смену открыл другой кассир");
        ERROR_MAP.put("shift-gt-24h", "-3 Смена отрыта более 24 часов");
        ERROR_MAP.put("no-last-document", "-7 Нет последнего документа");
        ERROR_MAP.put("print-lines-parse-error", "-7 Ошибка парсинга параметра print");
        ERROR_MAP.put("only-master-cashier", "-16 Операцию может провести только старший кассир");
        ERROR_MAP.put("shift-gt-7days", "-3 Смена открыта более 7 дней");
        ERROR_MAP.put("incorrect-method", "-8 Неправильно указан метод");
        ERROR_MAP.put("ikkm-need-update", "-19 прошивка iKKM несовместима, обновите iKKM");
        // Some entries here and elsewhere, such as "check-printer", "old-web-api-key" and the last
        // two, carry no leading numeric code. Code that parses the prefix must cope with its
        // absence.
        ERROR_MAP.put("check-printer", "Ошибка принтера iKKM");
        ERROR_MAP.put("unknown-error","-99 Неизвестная ошибка");
        ERROR_MAP.put("no-web-api-key-provided","-7 Не передан web-api ключ");
        ERROR_MAP.put("check-json-itemdata-amounts","Неправильный itemdata или docheader. Возможно не сходятся сумма стоимости товаров из DocList и цена сумма чека из DocHeader");
        ERROR_MAP.put("bank-amount-error","Неудалось закрыть банковскую смену");
    }


}
