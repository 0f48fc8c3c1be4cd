// Stand-in for the promotion library's resume hook, kept under its obfuscated name
// cc.promote.mobvista.b_2: the same job as MobvistaHelper.onActivityResume.
package cc.promote.mobvista;

public class b_2 {

    public static void a() {
        MobvistaHelper.onActivityResume();
    }
}
