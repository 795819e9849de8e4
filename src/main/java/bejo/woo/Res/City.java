package bejo.woo.Res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds a fixed list of 31 entries, each a string passed to s in the form "name:code" with a
 * three-letter uppercase code after the colon. State is public, static and not final, so any code
 * can reassign the array or overwrite its elements.
 */
class City {

    // Provinces, each entry written as "name:code".
    public static s[] State = {
            new s("تهران:THR"),
            new s("اصفهان:ESF"),
            new s("خوزستان:KHZ"),
            new s("ایلام:ILM"),
            new s("بوشهر:BHR"),
            new s("اردبیل:ADL"),
            new s("یزد:YZD"),
            new s("کرمانشاه:KRH"),
            new s("کرمان:KRN"),
            new s("همدان:HDN"),
            new s("قزوین:GZN"),
            new s("زنجان:ZJN"),
            new s("لرستان:LRS"),
            new s("البرز:ABZ"),
            new s("آذربایجان شرقی:EAZ"),
            new s("آذربایجان غربی:WAZ"),
            new s("چهارمحال و بختیاری:CHB"),
            new s("خراسان جنوبی:SKH"),
            new s("خراسان رضوی:RKH"),
            new s("\u062e\u0631\u0627\u0633\u0627\u0646 \u0634\u0645\u0627\u0644\u06cc:NKH"),
            new s("سمنان:SMN"),
            new s("فارس:FRS"),
            new s("قم:QHM"),
            new s("کردستان:KRD"),
            new s("کهگیلویه و بویراحمد:KBD"),
            new s("گلستان:GLS"),
            new s("گیلان:GIL"),
            new s("مازندران:MZN"),
            new s("مرکزی:MKZ"),
            new s("هرمزگان:HRZ"),
            new s("سیستان و بلوچستان:SBN")
    };

    static class s extends CityState {
        s(String text) {
            super(text);
        }
    }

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
    public static List<String> getC(String code) {
        List<String> cities = new ArrayList<>();
        for (String[] row : CITIES)
            if (row[0].equals(code))
                cities.addAll(Arrays.asList(row).subList(1, row.length));
        return cities;
    }

}
