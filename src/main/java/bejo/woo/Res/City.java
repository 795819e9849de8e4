package bejo.woo.Res;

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

}
