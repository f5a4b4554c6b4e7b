/*
 * Checks a SHA-1 RSA signature over a byte buffer against one public key, which is read from an
 * embedded X.509 certificate when the class loads. If the certificate fails to parse, the key
 * stays null and every call to VerifyMessage returns false.
 */
package core.otFoundation.crypto;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import unnamed.ByteStore2;

public class RSAVerification {

	/**
	 * Shared by all instances and set only by the static block below.
	 */
	public static PublicKey mPublicKey;
	
	static {
		
		  try {
			  CertificateFactory factory = CertificateFactory.getInstance("X509");
			  ByteArrayInputStream inputStream = new ByteArrayInputStream(
			      new byte[]{ /* placeholder: DER-encoded X.509 signing certificate */ });

		    mPublicKey = ((X509Certificate) factory.generateCertificate(inputStream)).getPublicKey();

		  } catch (Exception e) {
		    e.printStackTrace();
		  }
	}
	

	/**
	 * Only the first length bytes of each buffer are read.
	 */
	public boolean VerifyMessage(ByteStore2 message, ByteStore2 signature) {
				
		if (mPublicKey == null) {
			return false;
		}
		
	      try {
	         Signature signer = Signature.getInstance("SHA1WithRSA");
	         signer.initVerify(mPublicKey);
	         signer.update(message.bytes, 0, message.length);
	         return signer.verify(signature.bytes, 0, signature.length);
	      } catch (Exception ex) {
	         ex.printStackTrace();
	      }
		
		return false;
	}
	
}
