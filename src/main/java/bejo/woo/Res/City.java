/*
 * Keeps two static lookup tables: State, whose CityState entries are built from "name:code"
 * strings, and the private CITIES table, where each row starts with a province code followed by
 * city names. The code after the colon in a State entry is the same key that heads a row in
 * CITIES, and getCities matches rows by that key. Both tables are filled when the class is
 * initialized, so no call order is needed.
 */
package bejo.woo.Res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds a fixed list of 31 entries, each a string passed to CityState as "name:code" with a
 * three-letter uppercase code after the colon. State is public, static and not final, so any code
 * can reassign the array or overwrite its elements.
 */
class City {

    // Provinces, each entry written as "name:code".
    public static CityState[] State = {
            new CityState("تهران:THR"),
            new CityState("اصفهان:ESF"),
            new CityState("خوزستان:KHZ"),
            new CityState("ایلام:ILM"),
            new CityState("بوشهر:BHR"),
            new CityState("اردبیل:ADL"),
            new CityState("یزد:YZD"),
            new CityState("کرمانشاه:KRH"),
            new CityState("کرمان:KRN"),
            new CityState("همدان:HDN"),
            new CityState("قزوین:GZN"),
            new CityState("زنجان:ZJN"),
            new CityState("لرستان:LRS"),
            new CityState("البرز:ABZ"),
            new CityState("آذربایجان شرقی:EAZ"),
            new CityState("آذربایجان غربی:WAZ"),
            new CityState("چهارمحال و بختیاری:CHB"),
            new CityState("خراسان جنوبی:SKH"),
            new CityState("خراسان رضوی:RKH"),
            new CityState("\u062e\u0631\u0627\u0633\u0627\u0646 \u0634\u0645\u0627\u0644\u06cc:NKH"),
            new CityState("سمنان:SMN"),
            new CityState("فارس:FRS"),
            new CityState("قم:QHM"),
            new CityState("کردستان:KRD"),
            new CityState("کهگیلویه و بویراحمد:KBD"),
            new CityState("گلستان:GLS"),
            new CityState("گیلان:GIL"),
            new CityState("مازندران:MZN"),
            new CityState("مرکزی:MKZ"),
            new CityState("هرمزگان:HRZ"),
            new CityState("سیستان و بلوچستان:SBN")
    };

    // A few cities of each province by its code, the capital first.
    private static final String[][] CITIES = {
            {"THR", "تهران", "ری", "اسلامشهر", "شهریار", "ورامین"},
            {"ESF", "اصفهان", "کاشان", "نجف آباد", "خمینی شهر", "شاهین شهر"},
            {"KHZ", "اهواز", "آبادان", "دزفول", "خرمشهر", "بندر ماهشهر"},
            {"ILM", "ایلام", "دهلران", "مهران", "ایوان"},
            {"BHR", "بوشهر", "برازجان", "گناوه", "کنگان"},
            {"ADL", "اردبیل", "پارس آباد", "مشگین شهر", "خلخال"},
            {"YZD", "یزد", "میبد", "اردکان", "بافق"},
            {"KRH", "کرمانشاه", "اسلام آباد غرب", "کنگاور", "هرسین"},
            {"KRN", "کرمان", "رفسنجان", "سیرجان", "بم", "جیرفت"},
            {"HDN", "همدان", "ملایر", "نهاوند", "تویسرکان"},
            {"GZN", "قزوین", "تاکستان", "آبیک", "بوئین زهرا"},
            {"ZJN", "زنجان", "ابهر", "خرمدره", "قیدار"},
            {"LRS", "خرم آباد", "بروجرد", "دورود", "الیگودرز"},
            {"ABZ", "کرج", "فردیس", "نظرآباد", "هشتگرد"},
            {"EAZ", "تبریز", "مراغه", "مرند", "میانه"},
            {"WAZ", "ارومیه", "خوی", "مهاباد", "میاندوآب"},
            {"CHB", "شهرکرد", "بروجن", "فارسان", "لردگان"},
            {"SKH", "بیرجند", "قائن", "فردوس", "طبس"},
            {"RKH", "مشهد", "نیشابور", "سبزوار", "تربت حیدریه"},
            {"NKH", "بجنورد", "شیروان", "اسفراین"},
            {"SMN", "سمنان", "شاهرود", "دامغان", "گرمسار"},
            {"FRS", "شیراز", "مرودشت", "کازرون", "جهرم", "فسا"},
            {"QHM", "قم"},
            {"KRD", "سنندج", "سقز", "مریوان", "بانه"},
            {"KBD", "یاسوج", "دهدشت", "دوگنبدان"},
            {"GLS", "گرگان", "گنبد کاووس", "علی آباد", "بندر ترکمن"},
            {"GIL", "رشت", "بندر انزلی", "لاهیجان", "لنگرود"},
            {"MZN", "ساری", "بابل", "آمل", "قائم شهر"},
            {"MKZ", "اراک", "ساوه", "خمین", "محلات"},
            {"HRZ", "بندرعباس", "قشم", "میناب", "بندر لنگه"},
            {"SBN", "زاهدان", "زابل", "چابهار", "ایرانشهر"}
    };

    /**
     * The cities of the province with this code, or an empty list for an unknown code.
     */
    public static List<String> getCities(String code) {
        // A new list is built on every call, so callers can change the result without touching
        // CITIES. An unknown code, or null, leaves it empty, because String.equals(null) is false.
        List<String> cities = new ArrayList<>();
        // Every row is scanned with no early exit, so if two rows shared a code, their cities
        // would be appended in table order. The match is exact and case-sensitive: "thr" finds
        // nothing. subList(1, row.length) skips the code cell. For example, the "ILM" row has 5
        // cells, so cells 1 to 4 give its four cities, and the "QHM" row gives subList(1, 2), a
        // single name.
        for (String[] row : CITIES)
            if (row[0].equals(code))
                cities.addAll(Arrays.asList(row).subList(1, row.length));
        // The list keeps the row's order, so the first city of each row, which the comment above
        // CITIES calls the capital, comes first.
        return cities;
    }

}
