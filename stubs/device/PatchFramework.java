/*
 * Stand-in for the device's own framework (build step, not app code): copies the members that only
 * the device's framework had into the android-all jar that the app compiles against and Robolectric
 * runs. Each added WifiManager method calls the static method of the same name in device.WifiFramework;
 * Settings.Global gets WIFI_SUSPEND_OPTIMIZATIONS_ENABLED. Usage: PatchFramework ANDROID_ALL_JAR
 */
package device;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PatchFramework {

	private static final String[][] WIFI_MANAGER_METHODS = {
		{"fusionRuntimeDBExists", "()I"},
		{"fusionPersistenceGet", "(Ljava/lang/String;)Ljava/lang/String;"},
		{"fusionPersistenceSet", "(Ljava/lang/String;Ljava/lang/String;)V"},
		{"fusionBooleanCommand", "(Ljava/lang/String;)Z"},
		{"fusionStringCommand", "(Ljava/lang/String;)Ljava/lang/String;"},
		{"getFrequencyBand", "()I"},
		{"isDualBandSupported", "()Z"},
	};

	public static void main(String[] args) throws Exception {
		try (FileSystem jar = FileSystems.newFileSystem(Paths.get(args[0]), (ClassLoader) null)) {
			Path wifiManager = jar.getPath("android/net/wifi/WifiManager.class");
			byte[] wifiManagerClass = Files.readAllBytes(wifiManager);
			if (new String(wifiManagerClass, "ISO-8859-1").contains(WIFI_MANAGER_METHODS[0][0])) {
				return; // patched already
			}
			ClassReader reader = new ClassReader(wifiManagerClass);
			ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
			reader.accept(writer, 0);
			for (String[] method : WIFI_MANAGER_METHODS) {
				MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, method[0], method[1], null, null);
				mv.visitCode();
				int slot = 1;
				for (Type argument : Type.getArgumentTypes(method[1])) {
					mv.visitVarInsn(argument.getOpcode(Opcodes.ILOAD), slot);
					slot += argument.getSize();
				}
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, "device/WifiFramework", method[0], method[1], false);
				mv.visitInsn(Type.getReturnType(method[1]).getOpcode(Opcodes.IRETURN));
				mv.visitMaxs(0, 0);
				mv.visitEnd();
			}
			Files.write(wifiManager, writer.toByteArray());

			Path global = jar.getPath("android/provider/Settings$Global.class");
			reader = new ClassReader(Files.readAllBytes(global));
			writer = new ClassWriter(reader, 0);
			reader.accept(writer, 0);
			writer.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL,
					"WIFI_SUSPEND_OPTIMIZATIONS_ENABLED", "Ljava/lang/String;", null,
					"wifi_suspend_optimizations_enabled").visitEnd();
			Files.write(global, writer.toByteArray());
		}
	}
}
